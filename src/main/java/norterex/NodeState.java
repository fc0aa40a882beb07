package norterex;

/**
 * State of a node in the repository tree.
 */
public enum NodeState {
    /** Not determined yet. */
    UNKNOWN,
    /** Nothing particular: the node is tracked and shown as usual. */
    NONE,
    /** Not under version control. */
    UNTRACKED,
    /** Matched by an ignore pattern. */
    IGNORED
}
