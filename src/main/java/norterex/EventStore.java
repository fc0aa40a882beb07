package norterex;

/**
 * Keeps the events of a repository context.
 */
public interface EventStore {
}
