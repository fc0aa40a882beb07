package norterex;

public class TopoNodeList {}
