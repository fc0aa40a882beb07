package norterex;

import java.util.ArrayList;
import java.util.List;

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
        new ConfirmDialog("sgUndoLastCommitConfirm", "Undo Last Commit", "Do you want to undo the last commit?",
                "The branch is moved back to the previous commit; the changes of the last commit remain staged.", "Undo", false, view.getDialogParent())
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(view, node, "Undo Last Commit", ChangeKind.ALL, (environment, listener, options) -> {
                                final List<String> args = new ArrayList<>();
                                args.add("--soft");
                                args.add("HEAD~1");
                                ActionWrapper.runGit(environment, listener, "reset", args);
                            });
                    }
                });
    }
}
