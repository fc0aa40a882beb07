package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One commit of a pull request.
 */
public final class PullRequestCommit {
    private final GitCommitInfo info;

    public PullRequestCommit(@NotNull GitCommitInfo info) {
        this.info = info;
    }

    @NotNull
    public CommitId getId() {
        return info.getCommitId();
    }

    @NotNull
    public GitCommitInfo getInfo() {
        return info;
    }

    /**
     * The commit details shown below the commit, as rendered by DiffRenderer.
     */
    @NotNull
    public Object getDetails() {
        return info.getDetails();
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
