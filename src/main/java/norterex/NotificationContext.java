package norterex;

/**
 * Where the application's notifications are shown and kept.
 */
public interface NotificationContext extends NodeListener {
}
