/*
 * Offers removal only for a selected node whose directory holds a regular .git file, asks for
 * confirmation, and on OK schedules a worktree remove command for the node's path through
 * ActionWrapper.
 */
package norterex;

import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * Remove Worktree: removes the selected linked worktree and its directory, after asking.
 */
public final class WorktreeRemoveAction extends AbstractRepoAction {
    private final StatusActions statusActions;

    public WorktreeRemoveAction(@NotNull StatusActions statusActions, @NotNull RepoView view) {
        super(view);
        this.statusActions = statusActions;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // A linked worktree has a .git file that points to its main repository.
        return node != null && Files.isRegularFile(node.getPath().resolve(".git"));
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        new ConfirmDialog("sgWorktreeRemoveConfirm", "Remove Worktree", "Do you want to remove the worktree '" + node.getName() + "'?",
                "The directory " + node.getPath() + " is deleted.", "Remove", true, view.getDialogParent())
                .open(option -> {
                    // Any other answer closes the dialog without scheduling anything.
                    if (option == ConfirmDialog.OK) {
                        ActionWrapper.schedule(view, node, "Remove Worktree", ChangeKind.ALL, (environment, listener, options) -> {
                                // The command removes the node's path, the same directory whose
                                // .git file isEnabled checked.
                                environment.newWorktreeCommand().remove(node.getPath(), listener);
                            });
                    }
                });
    }
}
