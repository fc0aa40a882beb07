package norterex;

/**
 * Where the notices and advices of a repository context are kept (the application's list of
 * advices).
 */
public interface CacheService extends NodeListener {
}
