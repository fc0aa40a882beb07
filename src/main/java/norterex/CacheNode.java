package norterex;

public interface CacheNode {}
