package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What HEAD points to for a commit's repository, and whether HEAD may be moved.
 */
public final class HeadInfo {
    @Nullable
    private final CommitId commitId;
    private final boolean blocked;

    public HeadInfo(@Nullable CommitId commitId, boolean blocked) {
        this.commitId = commitId;
        this.blocked = blocked;
    }

    /** The commit of HEAD, null for an unborn branch. */
    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    /** Whether HEAD must not be moved, e.g. while a merge or rebase is in progress. */
    public boolean isBlocked() {
        return blocked;
    }
}
