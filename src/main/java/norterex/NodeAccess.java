package norterex;

public class NodeAccess {}
