package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the selection of a repository tree to a subclass after the tree was refreshed.
 */
public abstract class TreeSelectionHandler {
    private final RepositoryTree tree;

    protected TreeSelectionHandler(@NotNull RepositoryTree tree) {
        this.tree = tree;
    }

    protected abstract void onSelectionChanged(@Nullable SelectableItem selectedNode, boolean rebuilt);

    public final void run(@NotNull RefreshCause cause) {
        if (tree.isDisposed()) {
            return;
        }
        onSelectionChanged(tree.getSelectedNode(), cause.isRebuilt());
    }
}
