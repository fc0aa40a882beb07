package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A head of a Mercurial named branch: its commit, whether it is closed, and, where known, its
 * revision number, whether it came from a remote, and how many commits it is ahead.
 */
public final class BranchHead {

    @NotNull
    private final CommitId commitId;
    private final int revision;
    private final boolean closed;
    private final boolean remote;
    private final int count;

    public BranchHead(@NotNull CommitId commitId, boolean closed) {
        this(commitId, -1, closed, false, 0);
    }

    /**
     * @param revision the local revision number, -1 if not known
     * @param count    the number of commits the head is ahead, 0 if none or not known
     */
    public BranchHead(@NotNull CommitId commitId, int revision, boolean closed, boolean remote, int count) {
        this.commitId = commitId;
        this.revision = revision;
        this.closed = closed;
        this.remote = remote;
        this.count = count;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public CommitId getCommit() {
        return commitId;
    }

    public int getRevision() {
        return revision;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isRemote() {
        return remote;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return commitId + (closed ? " (closed)" : "");
    }
}
