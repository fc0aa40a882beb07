package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Initialize Submodules: registers the submodules of the repository, so they can be pulled.
 */
public final class SubmoduleInitAction extends AbstractRepoAction implements InitAllCallback {
    private final LabelResolver labels;
    private final DetachedFetchTracker fetchTracker;

    public SubmoduleInitAction(@NotNull RepoView view, @NotNull LabelResolver labels, @NotNull DetachedFetchTracker fetchTracker) {
        super(view);
        this.labels = labels;
        this.fetchTracker = fetchTracker;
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
        // Registers the submodules' URLs; the task then tells that they may be pulled now.
        view.getFileTree().schedule(new SubmoduleInitAllAction(node, false, false, view, this),
                                    new TaskName(SubmoduleTexts.getInitializeSubmoduleName()));
    }
}
