package norterex;

/**
 * How the history of a path follows the parents of merge commits.
 */
public enum HistoryMode {
    /** Only the first parent of each merge is followed. */
    FIRST_PARENT,
    /** A merge that took the path from a side branch is kept in the history. */
    KEEP_MERGES,
    /** Like KEEP_MERGES, for all merges of the side branches too. */
    KEEP_ALL_MERGES,
    /** Every parent of every merge is followed. */
    ALL_PARENTS
}
