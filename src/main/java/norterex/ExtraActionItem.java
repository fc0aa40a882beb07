/*
 * An action that is enabled only when the context has a file node. perform passes that node, the
 * view inherited from AbstractRepoAction, and the comparison and push given to the constructor to
 * the ExtraActionSource, which opens the commit view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit: opens the commit view for the repository.
 */
public final class ExtraActionItem extends AbstractRepoAction {
    private final ComparisonController comparison;
    private final OptionsStore optionsStore;
    private final ExtraActionSource source;
    private final PushToRemoteHandler push;

    public ExtraActionItem(@NotNull ComparisonController comparison, @NotNull RepoView view, @NotNull OptionsStore optionsStore, @NotNull ExtraActionSource source,
                           @NotNull PushToRemoteHandler push) {
        super(view);
        this.comparison = comparison;
        this.optionsStore = optionsStore;
        this.source = source;
        this.push = push;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // The node is checked again here rather than relying on isEnabled; without a node nothing
        // happens.
        if (node != null) {
            source.showCommit(node, view, comparison, push);
        }
    }
}
