package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a branch is compared with in the commit net: its target ref (upstream or traced ref) and
 * an alternate ref, each with the commit it points at.
 */
final class RefUpdatePlan {

    @NotNull
    final GitRef ref;
    @Nullable
    final GitRef target;
    /** Whether the target came from the branch's trace information. */
    final boolean trace;
    @Nullable
    final GitRef alternate;
    /** Whether the branch tracks the target, so that reachability counts for it. */
    final boolean tracked;
    @NotNull
    final CommitId commit;
    @Nullable
    final CommitId targetCommit;
    @Nullable
    final CommitId alternateCommit;

    RefUpdatePlan(@NotNull GitRef ref, @Nullable GitRef target, boolean trace, @Nullable GitRef alternate, boolean tracked,
                  @NotNull CommitId commit, @Nullable CommitId targetCommit, @Nullable CommitId alternateCommit) {
        this.ref = ref;
        this.target = target;
        this.trace = trace;
        this.alternate = alternate;
        this.tracked = tracked;
        this.commit = commit;
        this.targetCommit = targetCommit;
        this.alternateCommit = alternateCommit;
    }

    /** The ref compared with first: the target. */
    @Nullable
    public GitRef getRef() {
        return target;
    }

    @Nullable
    public CommitId getCommit() {
        return targetCommit;
    }
}
