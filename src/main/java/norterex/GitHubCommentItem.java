package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment shown at its commit, with the remote repository it was made in.
 */
public final class GitHubCommentItem extends BaseComment {
    @NotNull
    private final Comment comment;
    @NotNull
    private final RemoteRepo remote;

    public GitHubCommentItem(@NotNull Comment comment, @NotNull RemoteRepo remote, @NotNull String userName,
                             @NotNull RenderOptions options) {
        super(comment, userName, options);
        this.comment = comment;
        this.remote = remote;
    }

    @NotNull
    public Comment getComment() {
        return comment;
    }

    @NotNull
    public RemoteRepo getRemote() {
        return remote;
    }
}
