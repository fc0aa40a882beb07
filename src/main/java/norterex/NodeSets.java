package norterex;

public class NodeSets {}
