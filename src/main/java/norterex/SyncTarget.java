package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is synced in one repository: its current branch, the remote entry it is synced with, and
 * whether local changes are committed first.
 */
public final class SyncTarget {

    @NotNull
    private final LocalBranchData branch;
    @NotNull
    private final GitRef localBranch;
    @Nullable
    private final GitRef remoteRef;
    private final boolean autoCommit;

    public SyncTarget(@NotNull LocalBranchData branch, @NotNull GitRef localBranch, @Nullable GitRef remoteRef, boolean autoCommit) {
        this.branch = branch;
        this.localBranch = localBranch;
        this.remoteRef = remoteRef;
        this.autoCommit = autoCommit;
    }

    @NotNull
    public LocalBranchData getBranch() {
        return branch;
    }

    @NotNull
    public GitRef getLocalBranch() {
        return localBranch;
    }

    /**
     * The tracked branch; null when the repository has only one remote entry, which is used.
     */
    @Nullable
    public GitRef getRemoteRef() {
        return remoteRef;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }
}
