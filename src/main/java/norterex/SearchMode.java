package norterex;

/**
 * Where a repository search looks when no directory is given.
 */
public enum SearchMode {
    /** The user's home directory. */
    DEFAULT
}
