package norterex;

public class NodeReader {}
