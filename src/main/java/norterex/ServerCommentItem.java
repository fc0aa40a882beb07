/*
 * Wraps a server comment for the comment lists and keeps it, so its repository serves as the
 * remote and the comment itself is the one a reply answers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket Server comment as shown in the comment lists.
 */
public final class ServerCommentItem extends BaseComment {
    @NotNull
    private final ServerComment comment;

    public ServerCommentItem(@NotNull ServerComment comment, @NotNull String userName, @NotNull RenderOptions options) {
        super(comment, userName, options);
        this.comment = comment;
    }

    @NotNull
    public RemoteRepo getRemote() {
        return comment.getRepository();
    }

    @NotNull
    public ServerComment getReplyComment() {
        return comment;
    }
}
