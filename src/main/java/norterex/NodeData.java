package norterex;

public class NodeData {}
