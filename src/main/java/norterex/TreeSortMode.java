package norterex;

/**
 * Which levels of a tree table are sorted.
 */
public enum TreeSortMode {
    /** All levels. */
    DEFAULT,
    /** Only the top-level items. */
    TOP_LEVEL
}
