/*
 * Enabling needs a file node in the context plus a matching log selection; performing hands that
 * node, the apply-stash name and the view's dialog parent to the inherited precondition check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides for the apply-stash command whether the commit selected in the log is a stash of the
 * window's repository.
 */
final class ResetRepoAction extends AbstractRepoAction {
    @NotNull
    private final LogWindowSelectionModel selection;

    ResetRepoAction(@NotNull RepoView view, @NotNull LogWindowSelectionModel selection) {
        super(view);
        this.selection = selection;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        // Tests the selection given at construction, not anything carried by the context.
        return context.getFileNode() != null && matchesCommit(selection);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode repository = context.getFileNode();
        if (repository != null) {
            checkPreconditions(repository, StashTexts.getApplyStashName(), view.getDialogParent());
        }
    }

    @Override
    public boolean matchesCommit(@NotNull LogWindowSelectionModel commit) {
        // A selection matches only with a root node and a single entry; both lookups pass true.
        return commit.hasRootNode(true) && commit.findSingleEntry(true) != null;
    }
}
