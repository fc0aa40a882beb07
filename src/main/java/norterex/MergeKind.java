package norterex;

/**
 * How a merge into HEAD works out.
 */
public enum MergeKind {
    /** The target is already contained in HEAD. */
    noop,
    /** HEAD is contained in the target, so the branch just moves forward. */
    fastForward,
    /** A real merge of diverged histories. */
    merge
}
