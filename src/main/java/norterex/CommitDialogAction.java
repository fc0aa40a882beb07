package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit of the repository selected in a repository tab: collects its changes and opens the
 * commit dialog (CommitFlow); double-clicking a file there compares it through the tab's
 * comparison.
 */
public final class CommitDialogAction extends AbstractRepoAction2 {
    private final ComparisonController comparison;

    public CommitDialogAction(@NotNull final BranchPanelModel model, @NotNull final ComparisonController comparison, @NotNull final RepoView owner) {
        super(model, owner);
        this.comparison = comparison;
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
            new CommitFlow(this.repository).openDialog(repository, this.repository, comparison);
        }
    }
}
