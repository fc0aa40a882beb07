package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Delete: moves the selected files to the trash or deletes them from the working tree, after asking.
 */
public final class DeleteAction extends AbstractRepoAction {
    public DeleteAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final List<DataSource> items = new ArrayList<>();
        for (CommitFileEntry entry : context.getFileSelection().getFiles()) {
            items.add(new DataSourceImpl(node, entry.getFile().getPath()));
        }
        // The first commit's delete job asks (trash or delete) and runs the shared delete routine.
        new WorkingTreeDeleteJob(view.getOperationHost(), view.getDialogParent(), node, view.getRepository()).confirmDelete(items, null);
    }
}
