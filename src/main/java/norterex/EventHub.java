package norterex;

/**
 * Where the events of a repository context are published.
 */
public interface EventHub {
}
