package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is known about a branch: its commit, the branch it tracks and the commit there, where it
 * pushes to, and how many commits it is ahead of (first count) and behind (second count) the
 * traced branch.
 */
public final class BranchDetails {
    @NotNull
    private final CommitId commit;
    @NotNull
    private final GitRef ref;
    @Nullable
    private final GitRef trackedRef;
    @Nullable
    private final GitRef traceRef;
    private final int firstCount;
    private final int secondCount;
    @Nullable
    private final GitRef pushRef;
    @Nullable
    private final CommitId trackedCommitId;

    public BranchDetails(@NotNull CommitId commit, @NotNull GitRef ref, @Nullable GitRef trackedRef, @Nullable GitRef traceRef,
                       int firstCount, int secondCount, @Nullable GitRef pushRef, @Nullable CommitId trackedCommitId) {
        this.commit = commit;
        this.ref = ref;
        this.trackedRef = trackedRef;
        this.traceRef = traceRef;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
        this.pushRef = pushRef;
        this.trackedCommitId = trackedCommitId;
    }

    @NotNull
    public CommitId getCommit() {
        return commit;
    }

    @NotNull
    public GitRef getRef() {
        return ref;
    }

    /** The branch this one tracks, null when it tracks none. */
    @Nullable
    public GitRef getTrackedRef() {
        return trackedRef;
    }

    /** The branch whose commits this one is compared with when that is not a local one, or null. */
    @Nullable
    public GitRef getTraceRef() {
        return traceRef;
    }

    @Nullable
    public CommitId getTrackedCommitId() {
        return trackedCommitId;
    }

    /** The branch pushed to when it is not the tracked one. */
    @Nullable
    public GitRef getPushRef() {
        return pushRef;
    }

    public int getFirstCount() {
        return firstCount;
    }

    public int getSecondCount() {
        return secondCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BranchDetails)) {
            return false;
        }
        final BranchDetails that = (BranchDetails)o;
        return firstCount == that.firstCount && secondCount == that.secondCount && commit.equals(that.commit) && ref.equals(that.ref)
               && Objects.equals(trackedRef, that.trackedRef) && Objects.equals(traceRef, that.traceRef)
               && Objects.equals(pushRef, that.pushRef) && Objects.equals(trackedCommitId, that.trackedCommitId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commit, ref, trackedRef, traceRef, firstCount, secondCount, pushRef, trackedCommitId);
    }

    @Override
    public String toString() {
        return ref + " " + commit + " (+" + firstCount + "/-" + secondCount + " " + trackedRef + ")";
    }
}
