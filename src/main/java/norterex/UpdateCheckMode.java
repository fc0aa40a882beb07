package norterex;

/**
 * Whether the application looks for new versions on its own.
 */
public enum UpdateCheckMode {
    ENABLED,
    DISABLED
}
