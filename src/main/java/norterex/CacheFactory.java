package norterex;

/**
 * What a changes view shows its busy state with while it loads contents (see BusyCursors).
 */
public interface CacheFactory {
}
