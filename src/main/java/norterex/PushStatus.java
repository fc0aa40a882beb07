package norterex;

/**
 * Where a commit stands against its remote branch.
 */
public enum PushStatus {
    /** Only local: not pushed yet. */
    AHEAD,
    /** Already on the remote. */
    PUSHED
}
