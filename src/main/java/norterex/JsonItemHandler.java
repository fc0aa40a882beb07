package norterex;

public abstract class JsonItemHandler {}
