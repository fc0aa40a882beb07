package norterex;

public class CacheVisitor {}
