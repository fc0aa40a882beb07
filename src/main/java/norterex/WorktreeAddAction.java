/*
 * Builds a dialog from the selected node's local branches and current branch, and on OK schedules
 * a worktree add command with the chosen directory and branch through ActionWrapper. Nothing
 * happens unless the context has a file node.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Add Worktree: checks out the branch the user chooses into a new directory, as a linked worktree.
 */
public final class WorktreeAddAction extends AbstractRepoAction {
    private final StatusActions statusActions;

    public WorktreeAddAction(@NotNull StatusActions statusActions, @NotNull RepoView view) {
        super(view);
        this.statusActions = statusActions;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        // Enabled exactly when the context has a file node; perform checks again and does nothing
        // without one.
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // The dialog offers the local branches; the current branch shapes the suggested directory.
        final List<RefName> branches = new ArrayList<>();
        for (GitRef branch : node.getRepository().getBranches()) {
            branches.add(new RefName(branch.getName()));
        }
        final GitRef current = node.getCurrentBranch();
        final AddWorktreeDialog dialog = new AddWorktreeDialog(branches, current != null ? new RefName(current.getName()) : null,
                node.getPath(), view.getUiContext(), view.getDialogParent());
        dialog.open(option -> {
            // Cancelling, or confirming without a directory, ends here with no command scheduled.
            if (option != AbstractDialog.OK || dialog.getWorktreeDirectory() == null) {
                return;
            }
            final Path workdir = dialog.getWorktreeDirectory();
            // Without a chosen branch, the new worktree is added at HEAD.
            final GitRef branch = dialog.getSelectedBranch() != null ? GitRef.of(dialog.getSelectedBranch().getName()) : GitRef.HEAD;
            // The directory and branch are read into final locals first, so the scheduled command
            // uses the values from when the dialog closed.
            ActionWrapper.schedule(view, node, "Add Worktree", ChangeKind.ALL, (environment, listener, options) ->
                    environment.newWorktreeCommand().addWorktree(workdir, branch, listener, options));
        });
    }
}
