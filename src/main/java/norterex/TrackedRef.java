package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Counts the commits by which a branch and the ref it is compared with (e.g. its upstream)
 * differ: firstCount for commits only the branch reaches, secondCount for commits only the other
 * ref reaches. The nodes hold the counter while the divergence is computed.
 */
final class TrackedRef {

    @NotNull
    final GitRef branch;
    @NotNull
    final CommitId commit;
    @Nullable
    final GitRef ref;
    @Nullable
    final CommitId refCommit;
    /** Whether this counter gives the first count, resp. the second. */
    final boolean hasFirst;
    final boolean hasSecond;
    final Set<CacheNode> nodes = new HashSet<>();
    int firstCount;
    int secondCount;

    TrackedRef(@NotNull GitRef branch, @NotNull CommitId commit, @Nullable GitRef ref, @Nullable CommitId refCommit,
               boolean hasFirst, boolean hasSecond) {
        this.branch = branch;
        this.commit = commit;
        this.ref = ref;
        this.refCommit = refCommit;
        this.hasFirst = hasFirst;
        this.hasSecond = hasSecond;
    }

    @Override
    public String toString() {
        return branch + " vs " + ref + ": " + firstCount + "/" + secondCount;
    }
}
