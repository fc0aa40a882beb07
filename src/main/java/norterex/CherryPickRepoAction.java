package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides for the stash commands whether the commit selected in the log is a stash of the
 * window's repository.
 */
final class CherryPickRepoAction extends AbstractRepoAction {
    CherryPickRepoAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return context.getFileNode() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode repository = context.getFileNode();
        if (repository != null) {
            checkPreconditions(repository, StashTexts.getDropStashName(), view.getDialogParent());
        }
    }

    @Override
    public boolean matchesCommit(@NotNull LogWindowSelectionModel commit) {
        return commit.hasRootNode(true) && commit.findSingleEntry(true) != null;
    }
}
