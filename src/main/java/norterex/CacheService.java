package norterex;

/**
 * Caches of a repository context that live as long as the context.
 */
public interface CacheService {
}
