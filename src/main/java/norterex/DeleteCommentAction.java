/*
 * An action that, when executed, asks the review provider to delete its one comment in the
 * repository the graph reports at that moment, wrapping the comment in a single-element list.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes one review comment.
 */
final class DeleteCommentAction extends ActionBase {
    private final PullRequestReviewProvider owner;
    private final ThreadComment comment;
    private final GraphProvider graph;

    DeleteCommentAction(@NotNull PullRequestReviewProvider owner, @NotNull String title, @NotNull ThreadComment comment,
                        @NotNull GraphProvider graph) {
        super(title);
        this.owner = owner;
        this.comment = comment;
        this.graph = graph;
    }

    @Override
    protected void execute() {
        owner.deleteCommentsFor(graph.getRepository(), Collections.singletonList(comment));
    }
}
