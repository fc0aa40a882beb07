/*
 * Enabled for a node with LFS on and at least one selected file; perform gathers the selected
 * paths, then schedules one task that calls track once per path through a single LFS command
 * object, reporting change kind FILES.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * LFS Track of the selected files: each file is tracked by its own path.
 */
public final class LfsTrackAction extends AbstractRepoAction {
    private final IndexEditorCompare session;

    public LfsTrackAction(@NotNull IndexEditorCompare session, @NotNull RepoView view) {
        super(view);
        this.session = session;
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
        // Paths are collected before scheduling, so the lambda captures this list rather than
        // reading the context later.
        final List<String> paths = ActionWrapper.selectedPaths(context);
        ActionWrapper.schedule(view, node, "LFS Track", ChangeKind.FILES, (environment, listener, options) -> {
            final LfsCommands lfs = environment.newLfsCommands();
            for (String path : paths) {
                lfs.track(path, listener);
            }
        });
    }
}
