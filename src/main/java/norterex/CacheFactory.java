package norterex;

/**
 * Supplies the caches a changes view keeps its loaded contents in.
 */
public interface CacheFactory {
}
