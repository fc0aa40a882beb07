package norterex;

/**
 * The part a commit plays in the graph of a blame position.
 */
public enum NodeRole {
    /** The commit the position is blamed at. */
    selected,
    /** A commit of the file's history. */
    history,
    /** A commit only shown to connect the others. */
    auxiliary
}
