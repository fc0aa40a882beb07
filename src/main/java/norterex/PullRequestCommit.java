package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One commit of a pull request.
 */
public final class PullRequestCommit {
    private final CommitInfo3 info;

    public PullRequestCommit(@NotNull CommitInfo3 info) {
        this.info = info;
    }

    @NotNull
    public CommitId getId() {
        return info.getCommitId();
    }

    @NotNull
    public CommitInfo3 getInfo() {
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
