/*
 * Offers an LFS prune command for a file node whose repository has LFS enabled. The action asks
 * for confirmation first, and on acceptance LfsPruneJob schedules PruneExecuteTask on the file
 * tree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LfsPruneAction extends AbstractRepoAction {

    public LfsPruneAction(final RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull final ActionContext context) {
        final FileNode file = context.getFileNode();
        return file != null && file.isLfsEnabled();
    }

    @Override
    public boolean isVisible(@NotNull final ActionContext context) {
        // Visibility follows enablement, so the command is hidden rather than greyed out when LFS
        // is off.
        return isEnabled(context);
    }

    @Override
    public void perform(@NotNull final ActionContext context) {
        final FileNode file = context.getFileNode();
        if (file == null) {
            return;
        }
        // The confirmation dialog receives LfsPruneJob as its callback, so nothing is pruned until
        // that callback runs.
        new ConfirmDialog("sgLfsPruneConfirm",
                          "LFS Prune",
                          "Would you like to delete old LFS files from the local storage?",
                          "This will call the remote to ensure that any LFS files to " +
                          "be deleted have copies on the remote before actually deleting them.",
                          "Prune",
                          false,
                          view.getRepositoryPaths()).open(new LfsPruneJob(this, file));
    }
}
