package norterex;

/**
 * Creates the listeners a compare window registers for settings changes.
 */
public interface ListenerFactory {
}
