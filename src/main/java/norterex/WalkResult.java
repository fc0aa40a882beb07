package norterex;

/**
 * How a tree walk goes on after visiting a node.
 */
public enum WalkResult {
    /** Visit the children too. */
    continu,
    /** Leave out the node's children. */
    skipChildren,
    /** End the walk. */
    stop
}
