package norterex;

/**
 * Watches the connections to a hosting provider, e.g. to tell the user about lost connections.
 */
public interface ConnectionMonitor {
}
