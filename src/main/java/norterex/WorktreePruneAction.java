/*
 * Schedules a worktree prune command for the selected node's repository through ActionWrapper,
 * with no dialog or confirmation; the action is enabled only while the context has a file node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Prune Worktrees: removes the administrative data of worktrees whose directories are gone.
 */
public final class WorktreePruneAction extends AbstractRepoAction {
    private final StatusActions statusActions;

    public WorktreePruneAction(@NotNull StatusActions statusActions, @NotNull RepoView view) {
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
        // Without a node, perform does nothing, even when it is called without checking isEnabled.
        if (node == null) {
            return;
        }
        ActionWrapper.schedule(view, node, "Prune Worktrees", ChangeKind.ALL, (environment, listener, options) -> {
            environment.newWorktreeCommand().prune(listener);
        });
    }
}
