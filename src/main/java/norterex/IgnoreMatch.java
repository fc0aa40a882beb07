package norterex;

/**
 * How an ignore file's rule decides about a path.
 */
public enum IgnoreMatch {
    /** A rule ignores the path. */
    IGNORED,
    /** A negated rule ("!pattern") takes an ignore back. */
    UNIGNORED
}
