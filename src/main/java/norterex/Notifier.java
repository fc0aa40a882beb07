package norterex;

/**
 * Receives the notices that hosting clients pass on to the user interface.
 */
public interface Notifier {
}
