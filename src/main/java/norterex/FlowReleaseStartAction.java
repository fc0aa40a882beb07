/*
 * Starts a Git-Flow release branch from a name the user types. isEnabled offers the action only
 * for a file node whose branch state has a non-empty release prefix. perform asks for the name in
 * a text dialog, rejects a blank one, and passes the start to ActionWrapper.schedule, which calls
 * GitFlowContext.run with "release", "start" and the name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Start Release: starts a new Git-Flow release branch with the name the user enters.
 */
public final class FlowReleaseStartAction extends AbstractRepoAction {
    public FlowReleaseStartAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // An empty release prefix keeps the action disabled.
        return node != null && !node.getBranchState().getReleasePrefix().isEmpty();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // perform does not rely on isEnabled having passed; without a node it ends quietly.
        if (node == null) {
            return;
        }
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Start Release", "Enter the name of the new release, without the prefix.", "", false, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // Blanks at both ends are dropped, so " 2.1 " starts "2.1", and a name of only blanks
            // counts as empty.
            final String branch = dialog.getText().trim();
            if (branch.isEmpty()) {
                Dialogs.showError(null, "Start Release", "The name of the release must not be empty.", null, false, view.getDialogParent());
                return;
            }
            // The branch state is read inside the lambda, so it is read when the scheduled work
            // runs.
            ActionWrapper.schedule(view, node, "Start Release", ChangeKind.ALL, (environment, listener, options) ->
                    GitFlowContext.run(environment, listener, node.getBranchState(), "release", "start", branch, null, false));
        });
    }
}
