package norterex;

/**
 * Caches the messages of commits for the views that show them.
 */
public interface MessageCache {
}
