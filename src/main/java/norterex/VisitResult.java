package norterex;

/**
 * What a tree walk does after a node's callback returns.
 */
public enum VisitResult {
    /** Go on with the node's children and then its siblings. */
    continu,
    /** Leave out the node's children, go on with its siblings. */
    skipChildren,
    /** Stop the whole walk. */
    terminate
}
