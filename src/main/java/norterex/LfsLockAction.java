package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * LFS Lock and LFS Unlock of the selected files.
 */
public final class LfsLockAction extends AbstractRepoAction {
    private final boolean unlock;

    public LfsLockAction(@NotNull RepoView view, boolean unlock) {
        super(view);
        this.unlock = unlock;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && node.isLfsEnabled() && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final List<RepoPath> files = new ArrayList<>();
        for (CommitFileEntry entry : context.getFileSelection().getFiles()) {
            files.add(entry.getFile().getPath());
        }
        // Each file is locked or unlocked by its own task, which then reloads the lock states.
        final LfsLockToggle toggle = new LfsLockToggle(unlock);
        for (RepoPath file : files) {
            view.getFileTree().schedule(new ToggleTrackedAction(toggle, node, file, node), new TaskName(unlock ? "LFS Unlock" : "LFS Lock"));
        }
    }
}
