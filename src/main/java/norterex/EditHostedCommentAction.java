/*
 * Action that asks the hosting to edit a comment for the given graph provider. It only holds its
 * references, and all the work happens in execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to change the text of a hosting provider's review comment.
 */
final class EditHostedCommentAction extends ActionBase {

    @NotNull
    private final AbstractPullRequestHosting hosting;
    @NotNull
    private final ChildComment comment;
    @NotNull
    private final GraphProvider graph;

    EditHostedCommentAction(@NotNull AbstractPullRequestHosting hosting, @NotNull String title, @NotNull ChildComment comment,
                            @NotNull GraphProvider graph) {
        super(title);
        this.hosting = hosting;
        this.comment = comment;
        this.graph = graph;
    }

    @Override
    protected void execute() {
        // The comment's source is passed on, not the child comment itself.
        hosting.editComment(comment.getSource(), graph);
    }
}
