package norterex;

public class JsonAccessor {}
