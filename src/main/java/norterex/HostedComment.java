package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment read from a hosting provider: anchored to a pull request comment of the provider and
 * possibly a reply to another comment.
 */
public abstract class HostedComment extends CommentData {
    private final PullRequestComment anchor;
    @Nullable
    private final CommentParent parent;

    protected HostedComment(@NotNull RepositoryId repository, long apiId, @NotNull CommitId commit, @NotNull Date date,
                            @NotNull String authorName, @NotNull String body, @NotNull PullRequestComment anchor,
                            @Nullable CommentParent parent) {
        super(new RepoTag(repository, apiId), commit, date, authorName, body);
        this.anchor = anchor;
        this.parent = parent;
    }

    @NotNull
    public PullRequestComment getAnchor() {
        return anchor;
    }

    @Nullable
    public CommentParent getParent() {
        return parent;
    }
}
