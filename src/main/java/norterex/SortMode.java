package norterex;

/**
 * The order of the parents of merge commits in the graph.
 */
public enum SortMode {
    PRIMARY_PARENTS_FIRST,
    AS_IS,
    MERGE_PARENTS_FIRST
}
