package norterex;

/**
 * Remembers recently run commands and their results.
 */
public interface CommandCache {
}
