package norterex;

/**
 * Receives the notices that hosting clients pass on to the user interface: the connections they
 * open (with certificate prompts) and what becomes of them.
 */
public interface Notifier extends ServiceContext, ConnectionMonitor {
}
