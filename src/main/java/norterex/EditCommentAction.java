/*
 * Action that hands the comment and the graph's repository to the review provider's edit dialog.
 * The repository is read when the action runs, not when it is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to change the text of the user's own review comment.
 */
final class EditCommentAction extends ActionBase {
    private final PullRequestReviewProvider owner;
    private final GraphProvider graph;
    private final ThreadComment comment;

    EditCommentAction(@NotNull PullRequestReviewProvider owner, @NotNull String title, @NotNull GraphProvider graph,
                      @NotNull ThreadComment comment) {
        super(title);
        this.owner = owner;
        this.graph = graph;
        this.comment = comment;
    }

    @Override
    protected void execute() {
        owner.openEditDialog(graph.getRepository(), comment);
    }
}
