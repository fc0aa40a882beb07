package norterex;

/**
 * The order a tree walk visits a node and its children in.
 */
public enum WalkOrder {
    /** The node before its children. */
    preOrder,
    /** The children before the node. */
    postOrder
}
