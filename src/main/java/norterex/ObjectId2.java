package norterex;

public class ObjectId2 {}
