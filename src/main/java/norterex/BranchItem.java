package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch selected in a branches list or tree, with what it tracks.
 */
public interface BranchItem {
    @NotNull
    BranchInfo getBranch();

    @NotNull
    GitRef getRef();

    @NotNull
    String getName();

    /**
     * The branch it tracks; null or empty without one.
     */
    @Nullable
    TrackingInfo getTracking();

    @NotNull
    FileNode getRepository();

    @NotNull
    RepoPath getPath();

    @NotNull
    IndexStatus getKind();

    /**
     * The branch it is based on, which limits its rename to a local base; a branch of a branches
     * list or tree has none: the branch it tracks is its upstream, not its base.
     */
    @Nullable
    default TrackingInfo getBaseBranch() {
        return null;
    }

    /**
     * Whether tracking is configured but the tracked branch is not present (any more): the
     * tracking then has no state.
     */
    default boolean isTrackedBranchMissing() {
        final TrackingInfo tracking = getTracking();
        return tracking != null && !tracking.isEmpty() && tracking.getTrackingStatus() == null;
    }

    /**
     * Branches of a restricted repository get no write actions.
     */
    default boolean isReadOnly() {
        return getRepository().isRestricted();
    }

    default boolean isLocal() {
        return getRef().isLocalBranch();
    }

    default boolean isRemote() {
        return getRef().isRemoteBranch(false);
    }

    /**
     * Checks new names against the other local branches of the repository.
     */
    @NotNull
    default BranchNameChecker getNameChecker() {
        final java.util.List branches = new java.util.ArrayList();
        final RepositoryFacade facade = getRepository().getRepository();
        if (facade != null) {
            for (GitRef ref : facade.getRefNames()) {
                if (ref.isLocalBranch()) {
                    branches.add(new BranchRef(new BookmarkRequest(ref.getShortName())));
                }
            }
        }
        return new ExistingBranchNameChecker(branches);
    }
}
