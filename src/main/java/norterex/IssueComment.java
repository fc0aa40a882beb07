package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment in the conversation of a GitHub pull request; it is shown at the pull request's head
 * commit.
 */
public class IssueComment extends Comment {
    @NotNull
    private final PullRequest pullRequest;

    public IssueComment(@NotNull RepoId repo, long id, @NotNull CommitId commit, @NotNull Date timestamp, @NotNull String user,
                        @NotNull String body, @NotNull PullRequest pullRequest) {
        super(repo, id, commit, timestamp, user, body);
        this.pullRequest = pullRequest;
    }

    @NotNull
    public PullRequest getPullRequest() {
        return pullRequest;
    }

    /** Kind 1 marks pull request conversation comments. */
    @Override
    protected int kind() {
        return 1;
    }
}
