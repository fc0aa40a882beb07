/*
 * Finishes the current Git-Flow release branch once the user confirms. The branch name comes from
 * LfsAccess.branchName with the node's release prefix, both to enable the action and again in
 * perform. There a confirmation dialog names the branch, and only OK hands it to LfsAccess.finish
 * with the kind "release".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finish Release: finishes the current Git-Flow release branch, after asking.
 */
public final class FlowReleaseFinishAction extends AbstractRepoAction {
    public FlowReleaseFinishAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && LfsAccess.branchName(node, node.getBranchState().getReleasePrefix()) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // The name is looked up again rather than kept from isEnabled; a null result ends the
        // action before any dialog opens.
        final String branch = LfsAccess.branchName(node, node.getBranchState().getReleasePrefix());
        if (branch == null) {
            return;
        }
        new ConfirmDialog("sgFlowFinish", "Finish Release", "Do you want to finish the release '" + branch + "'?",
                "The release is merged and its branch is deleted.", "Finish", false, view.getDialogParent())
                .open(option -> {
                    // Any option other than OK, including closing the dialog, leaves the branch
                    // untouched.
                    if (option == ConfirmDialog.OK) {
                        new LfsAccess(null, view).finish(node, "release", branch, false);
                    }
                });
    }
}
