package norterex;

/**
 * Where a node of an ignore file tree comes from.
 */
public enum TreeLocation {
    /** The repository's own, not shared, ignore file (.git/info/exclude). */
    LOCAL
}
