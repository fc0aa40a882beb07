package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment of a GitHub pull request, made on a line of a file of a commit.
 */
public class PullReviewComment extends Comment {
    @NotNull
    private final PullRequest pullRequest;
    @NotNull
    private final RepoPath path;
    @Nullable
    private final Integer position;

    public PullReviewComment(@NotNull RepoId repo, long id, @NotNull CommitId commit, @NotNull Date timestamp,
                             @NotNull String user, @NotNull String body, @NotNull PullRequest pullRequest,
                             @NotNull RepoPath path, @Nullable Integer position) {
        super(repo, id, commit, timestamp, user, body);
        this.pullRequest = pullRequest;
        this.path = path;
        this.position = position;
    }

    @NotNull
    public PullRequest getPullRequest() {
        return pullRequest;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** The line in the diff the comment is on; null once the line is gone from the diff. */
    @Nullable
    public Integer getPosition() {
        return position;
    }

    /** Kind 2 marks pull request review comments. */
    @Override
    protected int kind() {
        return 2;
    }
}
