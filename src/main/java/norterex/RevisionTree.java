package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tree of a commit, seen from a path of the repository.
 */
public final class RevisionTree {

    @NotNull
    private final RepoPath path;
    @NotNull
    private final CommitId commitId;
    private final int revision;

    private RevisionTree(@NotNull RepoPath path, @NotNull CommitId commitId, int revision) {
        this.path = path;
        this.commitId = commitId;
        this.revision = revision;
    }

    /** The tree of the commit that the log record describes. */
    @NotNull
    public static RevisionTree fromRecord(@NotNull RepoPath path, @NotNull LogEntry record) {
        return new RevisionTree(path, record.getCommitId(), record.getRevision());
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public String toString() {
        return path + "@" + revision + ":" + commitId;
    }
}
