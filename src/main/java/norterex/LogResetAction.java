package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reset of a log window: moves the current branch (HEAD) to the commit selected in the graph. The
 * plain reset confirms a hard reset; the advanced one lets the user pick soft, mixed or hard.
 */
final class LogResetAction extends AbstractCommitAction {
    private final boolean advanced;
    @NotNull
    private final RepoView repoView;

    LogResetAction(boolean advanced, @NotNull LogWindowSelectionModel commit, @NotNull RepoView repoView) {
        super(commit);
        this.advanced = advanced;
        this.repoView = repoView;
        setText(advanced ? ResetMessages.getResetTitle() + " (Advanced)..." : ResetMessages.getResetTitle() + "...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Change change = ((LogWindowSelectionModel) selection).getPathFilter().getChange();
        if (change == null) {
            return;
        }
        final FileNode repository = change.getRepository();
        if (!AbstractRepoAction.checkPreconditions(repository, ResetMessages.getResetTitle(), repoView.getDialogParent())) {
            return;
        }
        ResetDialogAction.confirmReset(advanced, repository, change.getCommitId(), false, repoView);
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        return commit.getPathFilter().getChange() != null;
    }
}
