package norterex;

/**
 * What is known of a path at a revision: FOUND when the path exists there; DEFAULT for an entry
 * that was not looked up.
 */
public enum FileLog {
    DEFAULT,
    FOUND
}
