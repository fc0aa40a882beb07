/*
 * An immutable value that bundles a repository root with three states, all set once in the
 * constructor. The getters return them unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The details of a repository node: its root and how its working tree, index and tracked branch
 * stand.
 */
public final class RepositoryDetails {

    @NotNull
    private final RepoRoot root;
    @NotNull
    private final ModifiedState workingTreeState;
    /**
     * Uses the same ModifiedState type as the working tree, so the two can be compared directly.
     */
    @NotNull
    private final ModifiedState indexState;
    /**
     * Describes how the tracked branch stands, kept apart from the two modification states.
     */
    @NotNull
    private final TrackingSync trackingState;

    public RepositoryDetails(@NotNull RepoRoot root, @NotNull ModifiedState workingTreeState,
                             @NotNull ModifiedState indexState, @NotNull TrackingSync trackingState) {
        this.root = root;
        this.workingTreeState = workingTreeState;
        this.indexState = indexState;
        this.trackingState = trackingState;
    }

    @NotNull
    public RepoRoot getRoot() {
        return root;
    }

    @NotNull
    public ModifiedState getWorkingTreeState() {
        return workingTreeState;
    }

    @NotNull
    public ModifiedState getIndexState() {
        return indexState;
    }

    @NotNull
    public TrackingSync getTrackingState() {
        return trackingState;
    }
}
