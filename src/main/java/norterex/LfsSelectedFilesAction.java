/*
 * Offers LFS tracking for the files selected in a commit file list. It collects the selected data
 * sources and hands them to LfsTrackTask, which later asks for a pattern.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class LfsSelectedFilesAction extends AbstractRepoAction {

    public LfsSelectedFilesAction(final RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull final ActionContext context) {
        FileNode fileNode = context.getFileNode();
        // The action is visible whenever the node has LFS, but it is only enabled once at least
        // one file is selected.
        return fileNode != null && fileNode.isLfsEnabled() && context.getFileSelection().hasFiles();
    }

    @Override
    public boolean isVisible(@NotNull final ActionContext context) {
        FileNode fileNode = context.getFileNode();
        return fileNode != null && fileNode.isLfsEnabled();
    }

    @Override
    public void perform(@NotNull final ActionContext context) {
        FileNode fileNode = context.getFileNode();
        if (fileNode == null) {
            return;
        }
        Collection<DataSource> files = new ArrayList<>();
        for (CommitFileEntry entry : context.getFileSelection().getFiles()) {
            // Entries whose file is not a DataSource are skipped; if none remain, no task runs.
            if (entry.getFile() instanceof DataSource) {
                files.add((DataSource) entry.getFile());
            }
        }
        if (files.isEmpty()) {
            return;
        }
        view.getFileTree().runTask(new LfsTrackTask(this, fileNode, files));
    }
}
