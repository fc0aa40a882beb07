package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A revision of the blamed file: the commit and the path the file had there. The zero commit
 * stands for the uncommitted working tree content. The commit's author, date and message are
 * known when the blame read them.
 */
public final class BlameRevision {

    private final CommitId commitId;
    private final RepoPath path;
    @Nullable
    private final GitCommitInfo commit;

    public BlameRevision(@NotNull CommitId commitId, @NotNull RepoPath path) {
        this(commitId, path, null);
    }

    public BlameRevision(@NotNull CommitId commitId, @NotNull RepoPath path, @Nullable GitCommitInfo commit) {
        this.commitId = commitId;
        this.path = path;
        this.commit = commit;
    }

    /**
     * The commit with its author, date and message; null when it was not read.
     */
    @Nullable
    public GitCommitInfo getCommit() {
        return commit;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /**
     * The commit the revision's content comes from.
     */
    @NotNull
    public CommitId getOrigin() {
        return commitId;
    }

    public boolean isUncommitted() {
        return CommitId.NONE.getValue().equals(commitId.getValue());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlameRevision)) {
            return false;
        }
        final BlameRevision other = (BlameRevision) o;
        return commitId.getValue().equals(other.commitId.getValue()) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commitId.getValue(), path);
    }

    @Override
    public String toString() {
        return commitId.getValue() + ":" + path;
    }
}
