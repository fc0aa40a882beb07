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

    /**
     * The branch the ref's commits are compared with: for a git-flow feature branch the develop
     * branch, otherwise the branch the ref tracks; null if there is none.
     */
    @Nullable
    public static RefName3 resolveTarget(@Nullable RefName3 ref, @NotNull RepositoryView2 view, @Nullable BranchState flow) {
        if (ref == null) {
            return null;
        }
        if (flow != null && flow.isFeature(ref)) {
            for (RefName3 candidate : view.getFacade().getRefNames()) {
                if (flow.isDevelopment(candidate, false)) {
                    return candidate;
                }
            }
        }
        final RefTrackingInfo info = view.infoOf(ref);
        return info != null ? info.getUpstream() : null;
    }

    public TrackingState(@NotNull CommitId local, @NotNull CommitId remote, @Nullable CommitId mergeBase) {
        this.local = local;
        this.remote = remote;
        this.mergeBase = mergeBase;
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

    /** Whether the branch and its upstream point to the same commit. */
    public boolean isInSync() {
        return local.equals(remote);
    }

    @Override
    public String toString() {
        return "local=" + local + ", remote=" + remote + ", base=" + Objects.toString(mergeBase);
    }
}
