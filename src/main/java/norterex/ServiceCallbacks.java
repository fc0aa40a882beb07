package norterex;

/**
 * What a hosting service calls back into the application with: the values it remembers, and
 * the notices and connection events it passes on to the user interface.
 */
public interface ServiceCallbacks extends PropertyStore, Notifier, ConnectionMonitor {
}
