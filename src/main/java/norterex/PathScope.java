package norterex;

/**
 * How much of the tree below a path a path set entry covers.
 */
public enum PathScope {
    /** The path and everything below it. */
    ALL
}
