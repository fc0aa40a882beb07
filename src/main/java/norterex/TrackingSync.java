package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How a branch stands against the branch it tracks.
 */
public enum TrackingSync {
    /** Both point to the same commit. */
    IN_SYNC,
    /** The branch has commits the tracked branch lacks, and not the other way round. */
    AHEAD,
    /** The tracked branch has commits the branch lacks, and not the other way round. */
    BEHIND,
    /** Each has commits the other lacks. */
    DIVERGED,
    /** The branch tracks nothing, or the tracking state was not computed. */
    NOT_TRACKED;

    /**
     * The standing of the tracking state: with the merge base at the remote commit the branch is
     * ahead, at the local commit it is behind.
     */
    public static TrackingSync of(@Nullable TrackingState state) {
        if (state == null) {
            return NOT_TRACKED;
        }
        if (state.isInSync()) {
            return IN_SYNC;
        }
        final CommitId mergeBase = state.getMergeBase();
        if (state.getRemote().equals(mergeBase)) {
            return AHEAD;
        }
        if (state.getLocal().equals(mergeBase)) {
            return BEHIND;
        }
        return DIVERGED;
    }
}
