package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a branch is compared with in the commit net: its target ref (upstream or traced ref) and
 * an alternate ref, each with the commit it points at.
 */
final class RefUpdatePlan {

    @NotNull
    final RefName3 ref;
    @Nullable
    final RefName3 target;
    /** Whether the target came from the branch's trace information. */
    final boolean trace;
    @Nullable
    final RefName3 alternate;
    /** Whether the branch tracks the target, so that reachability counts for it. */
    final boolean tracked;
    @NotNull
    final CommitId commit;
    @Nullable
    final CommitId targetCommit;
    @Nullable
    final CommitId alternateCommit;

    RefUpdatePlan(@NotNull RefName3 ref, @Nullable RefName3 target, boolean trace, @Nullable RefName3 alternate, boolean tracked,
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
    public RefName3 getRef() {
        return target;
    }

    @Nullable
    public CommitId getCommit() {
        return targetCommit;
    }
}
