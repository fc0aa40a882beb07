/*
 * Starts a Git-Flow feature. It is enabled when the repository node has a non-empty feature
 * prefix; it asks for a name and schedules a git-flow feature start with it, with ChangeKind.ALL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Start Feature: starts a new Git-Flow feature branch with the name the user enters.
 */
public final class FlowFeatureStartAction extends AbstractRepoAction {
    public FlowFeatureStartAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && !node.getBranchState().getFeaturePrefix().isEmpty();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog("Start Feature", "Enter the name of the new feature, without the prefix.", "", false, view.getDialogParent());
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // Surrounding whitespace is dropped, so "  login " starts feature login; a name of
            // only spaces becomes empty.
            final String branch = dialog.getText().trim();
            if (branch.isEmpty()) {
                Dialogs.showError(null, "Start Feature", "The name of the feature must not be empty.", null, false, view.getDialogParent());
                return;
            }
            // The work runs later in the scheduler, not in this dialog callback; node and branch
            // are captured as they are now.
            ActionWrapper.schedule(view, node, "Start Feature", ChangeKind.ALL, (environment, listener, options) ->
                    GitFlowContext.run(environment, listener, node.getBranchState(), "feature", "start", branch, null, false));
        });
    }
}
