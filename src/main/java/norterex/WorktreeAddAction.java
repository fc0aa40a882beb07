package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.jetbrains.annotations.NotNull;

/**
 * Add Worktree: checks out HEAD of the repository into a new directory the user chooses, as a linked worktree.
 */
public final class WorktreeAddAction extends AbstractRepoAction {
    private final StatusActions statusActions;

    public WorktreeAddAction(@NotNull StatusActions statusActions, @NotNull RepoView view) {
        super(view);
        this.statusActions = statusActions;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final DirectoryDialog dialog = new DirectoryDialog(view.getDialogParent().getShell());
        dialog.setText("Add Worktree");
        dialog.setMessage("Select the directory of the new worktree.");
        final String directory = dialog.open();
        if (directory == null) {
            return;
        }
        final Path workdir = Paths.get(directory);
        ActionWrapper.schedule(view, node, "Add Worktree", ChangeKind.ALL, (environment, listener, options) ->
                environment.newWorktreeCommand().addWorktree(workdir, RefName3.HEAD, listener, options));
    }
}
