package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit of the repository selected in a repository tab: collects its changes and opens the
 * commit dialog (CommitFlow); double-clicking a file there compares it through the tab's
 * comparison; its Commit & Push pushes by the tab's Remote > Push.
 */
public final class CommitDialogAction extends AbstractBranchPanelAction {
    private final ComparisonController comparison;
    private final PushToRemoteHandler push;

    public CommitDialogAction(@NotNull final BranchPanelModel model, @NotNull final ComparisonController comparison, @NotNull final RepoView owner,
                              @NotNull final PushToRemoteHandler push) {
        super(model, owner);
        this.comparison = comparison;
        this.push = push;
        init();
    }

    @Override
    protected boolean accepts(@NotNull final GenericNode node) {
        return ((BranchPanelModel) node).getSingleSelection() != null;
    }

    @Override
    protected void perform(@NotNull final Object node) {
        final FileNode repository = ((BranchPanelModel) node).getSingleSelection();
        if (repository != null) {
            new CommitFlow(this.repository, push).openDialog(repository, this.repository, comparison);
        }
    }
}
