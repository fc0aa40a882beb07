package norterex;

public class CachingRevWalk {}
