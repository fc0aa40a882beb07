/*
 * Enabled only when the context has a file node whose LFS is not yet on; perform runs the install
 * as a task scheduled on the view with change kind ALL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * LFS Install: sets up Git LFS for a repository that does not use it yet.
 */
public final class LfsInstallAction extends AbstractRepoAction {
    public LfsInstallAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && !node.isLfsEnabled();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // perform reads the node again and returns without scheduling when there is none.
        if (node == null) {
            return;
        }
        ActionWrapper.schedule(view, node, "LFS Install", ChangeKind.ALL, (environment, listener, options) -> {
            environment.newLfsCommands().install(listener);
        });
    }
}
