package norterex;

/**
 * Settings of the application log.
 */
public interface LoggingSettings {
    /** Whether the log is written. */
    boolean isEnabled();
}
