package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a Bitbucket pull request; a reply has the comment it answers as parent.
 */
public abstract class BitbucketComment extends CommentData {
    @NotNull
    private final RepositoryId repository;
    @Nullable
    private final BitbucketComment parent;
    private final long commentId;
    private final long pullRequestId;

    /**
     * @param pullRequestId the pull request the comment belongs to; 0 for a comment on a commit
     */
    protected BitbucketComment(@NotNull RepoTag id, @NotNull CommitId commit, @NotNull Date date, @NotNull String authorName,
                               @NotNull String body, @NotNull RepositoryId repository, @Nullable BitbucketComment parent,
                               long commentId, long pullRequestId) {
        super(id, commit, date, authorName, body);
        this.repository = repository;
        this.parent = parent;
        this.commentId = commentId;
        this.pullRequestId = pullRequestId;
    }

    /** The id of the comment on the server. */
    public long getCommentId() {
        return commentId;
    }

    public long getPullRequestId() {
        return pullRequestId;
    }

    @NotNull
    public CommitId getCommitId() {
        return getCommit();
    }

    /** The repository of the comment, by which the account's name is looked up. */
    @NotNull
    public RepositoryId getKey() {
        return repository;
    }

    @Nullable
    public BitbucketComment getParent() {
        return parent;
    }

    @NotNull
    public RepoTag getRepoTag() {
        return getId();
    }
}
