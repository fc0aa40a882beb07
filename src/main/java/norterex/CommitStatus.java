package norterex;

/**
 * State of a commit on the first-parent chain from HEAD, relative to the tracked branch.
 */
public enum CommitStatus {
    /** Not yet past a merge. */
    NONE,
    /** At or after the first merge on the chain. */
    ACTIVE,
    /** Not reachable from the tracked branch. */
    EXCLUDED,
    /** Not on the chain at all. */
    DONE
}
