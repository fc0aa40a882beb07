/*
 * Holds a hosting, a comment and a graph provider under a title given by the caller. Executing it
 * only forwards the comment and the graph to the hosting's replyToComment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to reply to a review comment of a hosting provider.
 */
final class ReplyCommentAction extends ActionBase {

    @NotNull
    private final AbstractPullRequestHosting hosting;
    @NotNull
    private final CommentData comment;
    @NotNull
    private final GraphProvider graph;

    ReplyCommentAction(@NotNull AbstractPullRequestHosting hosting, @NotNull String title, @NotNull CommentData comment,
                       @NotNull GraphProvider graph) {
        super(title);
        this.hosting = hosting;
        this.comment = comment;
        this.graph = graph;
    }

    @Override
    protected void execute() {
        hosting.replyToComment(comment, graph);
    }
}
