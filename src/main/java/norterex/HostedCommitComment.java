package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket comment on a commit as shown in the comment lists.
 */
public final class HostedCommitComment extends BaseComment {
    @NotNull
    private final BitbucketComment comment;

    public HostedCommitComment(@NotNull BitbucketComment comment, @NotNull String userName, @NotNull RenderOptions options) {
        super(comment, userName, options);
        this.comment = comment;
    }

    @NotNull
    public RemoteRepo getRemoteRepo() {
        return comment.getKey();
    }

    @NotNull
    public BitbucketComment getRefInfo() {
        return comment;
    }
}
