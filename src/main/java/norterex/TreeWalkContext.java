package norterex;

/**
 * Which merges a subtree or file history keeps when it walks the parents of merge commits.
 */
public enum TreeWalkContext {
    /** Merges that changed the path. */
    CHANGED_ONLY,
    /** Merges that changed or added the path. */
    CHANGED_ADDED,
    /** All merges, also those that did not touch the path. */
    INSIGNIFICANT;

    public static final TreeWalkContext DEFAULT = CHANGED_ONLY;
}
