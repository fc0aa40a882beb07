package norterex;

/**
 * What opening a log does when a log window for the same repository and path is open already.
 */
public enum LogWindowReuse {
    /** The open window is brought to front. */
    REUSE,
    /** A new window is opened besides it. */
    NEW_WINDOW,
    /** The user is asked. */
    ASK
}
