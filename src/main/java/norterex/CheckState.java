package norterex;

/**
 * The check box state of a tree node.
 */
public enum CheckState {
    /** The node has no check box. */
    NONE,
    CHECKED,
    UNCHECKED,
    /** Some of the node's children are checked, some are not. */
    INDETERMINATE
}
