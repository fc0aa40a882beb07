/*
 * Starts a Git-Flow support branch at a commit selected in the log window. accepts backs both
 * isAcceptable and isMatching: the selection must carry a change whose repository has a non-empty
 * support prefix. processEntry asks for a name and rejects a blank one. It then schedules
 * GitFlowContext.run with "support", "start", the name and the selected change's commit id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Start Support: starts a Git-Flow support branch at the selected commit with the name the user enters.
 */
public final class FlowSupportStartAction extends AbstractCommitAction {
    private final RepoView repoView;

    public FlowSupportStartAction(@NotNull RepoView repoView, @NotNull LogWindowSelectionModel commit) {
        super(commit);
        this.repoView = repoView;
        setText("Start Support...");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        // Both checks require the selection to be a LogWindowSelectionModel, since each casts it
        // before calling accepts.
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((LogWindowSelectionModel) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final LogWindowSelectionModel commit = (LogWindowSelectionModel) selection;
        final Change change = commit.getPathFilter().getChange();
        // A selection without a change ends here, before any dialog. The change found here is
        // captured by the lambda, which takes both the repository and the commit id from it.
        if (change == null) {
            return;
        }
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Start Support", "Enter the name of the new support branch, without the prefix.", "", false, repoView.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // Blanks at both ends are dropped, so " 1.x " becomes "1.x", and a name of only blanks
            // is rejected below.
            final String name = dialog.getText().trim();
            if (name.isEmpty()) {
                Dialogs.showError(null, "Start Support", "The name of the support branch must not be empty.", null, false, repoView.getDialogParent());
                return;
            }
            ActionWrapper.schedule(repoView, change.getRepository(), "Start Support", ChangeKind.ALL, (environment, listener, options) ->
                    GitFlowContext.run(environment, listener, change.getRepository().getBranchState(), "support", "start", name, change.getCommitId().getId(), false));
        });
    }

    private boolean accepts(@NotNull LogWindowSelectionModel commit) {
        final Change change = commit.getPathFilter().getChange();
        // An empty support prefix in the change's repository keeps the action off for that commit.
        return change != null && !change.getRepository().getBranchState().getSupportPrefix().isEmpty();
    }
}
