package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A review comment of a GitHub pull request, made on a line of a file of a commit.
 */
public class PullReviewComment extends Comment implements ReviewThreadInfo {
    @NotNull
    private final PullRequest pullRequest;
    @NotNull
    private final RepoPath path;
    @Nullable
    private final Integer line;
    /** The number of the comment this one replies to; null for the first comment of a thread. */
    @Nullable
    private final Long inReplyTo;

    public PullReviewComment(@NotNull RepoId repo, long id, @NotNull CommitId commit, @NotNull Date timestamp,
                             @NotNull String user, @NotNull String body, @NotNull PullRequest pullRequest,
                             @NotNull RepoPath path, @Nullable Integer line, @Nullable Long inReplyTo) {
        super(repo, id, commit, timestamp, user, body);
        this.pullRequest = pullRequest;
        this.path = path;
        this.line = line;
        this.inReplyTo = inReplyTo;
    }

    @Nullable
    public Long getInReplyTo() {
        return inReplyTo;
    }

    @NotNull
    public PullRequest getPullRequest() {
        return pullRequest;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** The file and its line (from 0) the comment is on, outdated once the line is gone from the diff. */
    @NotNull
    @Override
    public ReviewThread getThread() {
        return new ReviewThread(path, line != null ? line : 0, line == null);
    }

    /** Kind 2 marks pull request review comments. */
    @Override
    protected int kind() {
        return 2;
    }
}
