/*
 * Starts a Git-Flow hotfix branch from a name the user types. isEnabled offers the action only for
 * a file node whose branch state has a non-empty hotfix prefix. perform asks for the name in a
 * text dialog, rejects a blank one, and passes the start to ActionWrapper.schedule, which calls
 * GitFlowContext.run with "hotfix", "start" and the name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Start Hotfix: starts a new Git-Flow hotfix branch with the name the user enters.
 */
public final class FlowHotfixStartAction extends AbstractRepoAction {
    public FlowHotfixStartAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // An empty hotfix prefix keeps the action disabled.
        return node != null && !node.getBranchState().getHotfixPrefix().isEmpty();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // perform does not rely on isEnabled having passed; without a node it ends quietly.
        if (node == null) {
            return;
        }
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Start Hotfix", "Enter the name of the new hotfix, without the prefix.", "", false, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // Blanks at both ends are dropped, so " fix-1 " starts "fix-1", and a name of only
            // blanks counts as empty.
            final String branch = dialog.getText().trim();
            if (branch.isEmpty()) {
                Dialogs.showError(null, "Start Hotfix", "The name of the hotfix must not be empty.", null, false, view.getDialogParent());
                return;
            }
            // The branch state is read inside the lambda, so it is read when the scheduled work
            // runs and not when the dialog closed.
            ActionWrapper.schedule(view, node, "Start Hotfix", ChangeKind.ALL, (environment, listener, options) ->
                    GitFlowContext.run(environment, listener, node.getBranchState(), "hotfix", "start", branch, null, false));
        });
    }
}
