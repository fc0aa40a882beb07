/*
 * Action that selects in the graph the commit a comment belongs to, then tells an optional
 * listener about the comment. The title is looked up through Messages when the action is built.
 * perform uses only the item, graph controller and listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a comment: selects the commented commit in the graph.
 */
public final class OpenCommentAction extends ActionBase {
    private final CommentItem item;
    private final NodeDatabase nodeCache;
    private final GraphController graphController;
    private final Labels labels;
    private final ObjectChangeListener changeListener;
    private final LastChangedProvider repoInfo;
    private final BackgroundContext repository;
    private final DialogParent dialogParent;

    public OpenCommentAction(@NotNull CommentItem item, @NotNull NodeDatabase nodeCache, @NotNull GraphController graphController,
                             @NotNull Labels labels, ObjectChangeListener changeListener, @NotNull LastChangedProvider repoInfo,
                             @NotNull BackgroundContext repository, @NotNull DialogParent dialogParent) {
        this.item = item;
        this.nodeCache = nodeCache;
        this.graphController = graphController;
        this.labels = labels;
        this.changeListener = changeListener;
        this.repoInfo = repoInfo;
        this.repository = repository;
        this.dialogParent = dialogParent;
        setTitle(Messages.get("Open"));
    }

    @Override
    protected void perform() {
        // The commit id is the only part of the comment used to find the row.
        graphController.selectCommit(item.getCommitId());
        // The listener is the one argument without @NotNull; when it is null, the notice is
        // skipped and only the selection happens.
        if (changeListener != null) {
            changeListener.notifyChanged(item);
        }
    }
}
