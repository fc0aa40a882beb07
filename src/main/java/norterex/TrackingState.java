package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the current branch relates to its upstream: the local and the remote commit and their merge
 * base.
 */
public final class TrackingState {
    @NotNull
    private final CommitId local;
    @NotNull
    private final CommitId remote;
    @Nullable
    private final CommitId mergeBase;
    /** The branch and the branch it is compared with, when known. */
    @Nullable
    private final GitRef branch;
    @Nullable
    private final GitRef upstream;
    private final int ahead;
    private final int behind;

    /**
     * How the current branch stands against the branch it is compared with in the commit graph:
     * its commit (the HEAD commit), the compared commit, their merge base and the number of commits
     * ahead and behind; null for a detached HEAD or a branch compared with none.
     */
    @Nullable
    public static TrackingState compute(@NotNull CommitId head, @Nullable GitRef currentBranch, @NotNull NetContext graph) {
        if (currentBranch == null || CommitId.NONE.equals(head)) {
            return null;
        }
        final BranchDetails info = graph.getCommitInfo(currentBranch);
        final RefTrackingInfo tracking = graph.infoOf(currentBranch);
        if (info == null || tracking == null || tracking.getUpstream() == null) {
            return null;
        }
        final CommitId remote = info.getTrackedCommitId() != null ? info.getTrackedCommitId() : graph.commitOf(tracking.getUpstream());
        if (remote == null) {
            return null;
        }
        final Integer ahead = tracking.getAhead();
        final Integer behind = tracking.getBehind();
        return new TrackingState(head, remote, graph.findMergeBase(head, remote), currentBranch, tracking.getUpstream(),
                                 ahead != null ? ahead : 0, behind != null ? behind : 0);
    }

    /**
     * The branch the ref's commits are compared with: for a git-flow feature branch the develop
     * branch, otherwise the branch the ref tracks; null if there is none.
     */
    @Nullable
    public static GitRef resolveTarget(@Nullable GitRef ref, @NotNull CommitGraphView view, @Nullable BranchState flow) {
        if (ref == null) {
            return null;
        }
        if (flow != null && flow.isFeature(ref)) {
            for (GitRef candidate : view.getFacade().getRefNames()) {
                if (flow.isDevelopment(candidate, false)) {
                    return candidate;
                }
            }
        }
        final RefTrackingInfo info = view.infoOf(ref);
        return info != null ? info.getUpstream() : null;
    }

    public TrackingState(@NotNull CommitId local, @NotNull CommitId remote, @Nullable CommitId mergeBase) {
        this(local, remote, mergeBase, null, null, 0, 0);
    }

    public TrackingState(@NotNull CommitId local, @NotNull CommitId remote, @Nullable CommitId mergeBase,
                         @Nullable GitRef branch, @Nullable GitRef upstream, int ahead, int behind) {
        this.local = local;
        this.remote = remote;
        this.mergeBase = mergeBase;
        this.branch = branch;
        this.upstream = upstream;
        this.ahead = ahead;
        this.behind = behind;
    }

    /**
     * What the branch follows and how far the two differ; null when the branches are not known.
     */
    @Nullable
    public TrackingInfo getTrackingInfo() {
        if (branch == null || upstream == null) {
            return null;
        }
        final TrackingStatus status = new TrackingStatus(branch, upstream, ahead, behind) {
        };
        return new TrackingInfo() {
            @Override
            public boolean isEmpty() {
                return false;
            }

            @Nullable
            @Override
            public RepoPath getPath() {
                return null;
            }

            @NotNull
            @Override
            public GitRef getRef() {
                return upstream;
            }

            @NotNull
            @Override
            public TrackingStatus getTrackingStatus() {
                return status;
            }
        };
    }

    @NotNull
    public CommitId getLocal() {
        return local;
    }

    @NotNull
    public CommitId getRemote() {
        return remote;
    }

    /** Null when the histories have no common commit. */
    @Nullable
    public CommitId getMergeBase() {
        return mergeBase;
    }

    /** The branch the local branch follows, null when it follows none or it is not known. */
    @Nullable
    public GitRef getUpstream() {
        return upstream;
    }

    /** Whether a known branch follows a known upstream. */
    public boolean isTracking() {
        return branch != null && upstream != null;
    }

    /** The number of commits the branch is ahead of its upstream. */
    public int getAhead() {
        return ahead;
    }

    /** The number of commits the branch is behind its upstream. */
    public int getBehind() {
        return behind;
    }

    /** Whether the branch and its upstream point to the same commit. */
    public boolean isInSync() {
        return local.equals(remote);
    }

    @Override
    public String toString() {
        return "local=" + local + ", remote=" + remote + ", base=" + Objects.toString(mergeBase);
    }
}
