/*
 * Removes the selected files of a file node from version control once the user confirms, leaving
 * the files in the working tree. Each selected entry becomes a DataSourceImpl of the node and the
 * entry's path. The removal runs as a RemoveAction enqueued on the file tree.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Remove: removes the selected files from version control; the files stay in the working tree.
 */
public final class IgnoreRevealAction extends AbstractRepoAction {
    public IgnoreRevealAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // Enabled only with a file node and at least one selected file.
        return node != null && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // The list is built before the dialog opens, so the removal acts on the selection as it
        // was when the action ran, even if it changes while the dialog is shown.
        final List<DataSource> files = new ArrayList<>();
        for (CommitFileEntry entry : context.getFileSelection().getFiles()) {
            files.add(new DataSourceImpl(node, entry.getFile().getPath()));
        }
        new ConfirmDialog("sgRemoveConfirm", "Remove", "Do you want to remove the selected files from version control?",
                "The files are kept in the working tree but will no longer be tracked.", "Remove", false, view.getDialogParent())
                .open(option -> {
                    // Any other option closes the dialog without changing anything.
                    if (option == ConfirmDialog.OK) {
                        view.getFileTree().enqueue(new RemoveAction(files, false), new TaskName("Remove"));
                    }
                });
    }
}
