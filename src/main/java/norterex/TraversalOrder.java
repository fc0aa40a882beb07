package norterex;

/**
 * Order of a tree walk; with preAndPostOrder the callback sees each node a second time, after its
 * children, and then receives preAndPostOrder instead of preOrder.
 */
public enum TraversalOrder {
    preOrder,
    preAndPostOrder
}
