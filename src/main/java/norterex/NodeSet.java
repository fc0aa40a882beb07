package norterex;

public class NodeSet {}
