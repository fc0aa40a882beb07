package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch chosen for deletion in the log, with what the deletion has to consider: its upstream,
 * the remote branch it tracks, whether it has commits not pushed there, and whether a branch is
 * checked out at its commit.
 */
public final class DeleteTarget {

    @NotNull
    private final GitRef ref;
    @Nullable
    private final GitRef upstream;
    @Nullable
    private final GitRef trackingRef;
    private final boolean unpushedCommits;
    private final boolean checkedOut;

    public DeleteTarget(@NotNull GitRef ref, @Nullable GitRef upstream, @Nullable GitRef trackingRef,
                        boolean unpushedCommits, boolean checkedOut) {
        this.ref = ref;
        this.upstream = upstream;
        this.trackingRef = trackingRef;
        this.unpushedCommits = unpushedCommits;
        this.checkedOut = checkedOut;
    }

    @NotNull
    public GitRef getRef() {
        return ref;
    }

    @Nullable
    public GitRef getUpstream() {
        return upstream;
    }

    @Nullable
    public GitRef getTrackingRef() {
        return trackingRef;
    }

    /** Whether the branch has commits its upstream does not have. */
    public boolean hasUnpushedCommits() {
        return unpushedCommits;
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }
}
