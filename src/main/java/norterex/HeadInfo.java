package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The commit an action on HEAD starts from (e.g. a rebase of the commits up to it onto HEAD), and
 * whether the action is blocked for it.
 */
public final class HeadInfo {
    @Nullable
    private final CommitId commitId;
    private final boolean blocked;

    public HeadInfo(@Nullable CommitId commitId, boolean blocked) {
        this.commitId = commitId;
        this.blocked = blocked;
    }

    /** The commit, null when it is not known. */
    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    /** Whether the action must not run, e.g. for HEAD itself or while a merge or rebase is in progress. */
    public boolean isBlocked() {
        return blocked;
    }
}
