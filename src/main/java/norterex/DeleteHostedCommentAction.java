package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes one review comment of a hosting provider.
 */
final class DeleteHostedCommentAction extends ActionBase {

    @NotNull
    private final AbstractPullRequestHosting hosting;
    @NotNull
    private final ChildComment comment;
    @NotNull
    private final GraphProvider graph;

    DeleteHostedCommentAction(@NotNull AbstractPullRequestHosting hosting, @NotNull String title, @NotNull ChildComment comment,
                              @NotNull GraphProvider graph) {
        super(title);
        this.hosting = hosting;
        this.comment = comment;
        this.graph = graph;
    }

    @Override
    protected void execute() {
        hosting.deleteComments(graph.getRepository(), Collections.singletonList(comment));
    }
}
