package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Undo Last Commit: moves the branch back to the parent of HEAD; the changes of the commit stay staged.
 */
public final class UndoLastCommitAction extends AbstractRepoAction {
    public UndoLastCommitAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && node.getHeadCommit() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // The operation checks HEAD and the tracking state, asks for confirmation and then undoes.
        view.getFileTree().runTask(new UndoLastCommitOperation(node, view));
    }
}
