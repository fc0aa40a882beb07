/*
 * Offers Finish Feature only when the repository node yields a branch name for the feature prefix.
 * It confirms with the user, and on OK hands the node, the kind "feature" and that name to the
 * held LfsAccess to finish.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finish Feature: finishes the current Git-Flow feature branch, after asking.
 */
public final class FlowFeatureFinishAction extends AbstractRepoAction {
    private final LfsAccess lfsAccess;

    public FlowFeatureFinishAction(@NotNull RepoView view, @NotNull LfsAccess lfsAccess) {
        super(view);
        this.lfsAccess = lfsAccess;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && LfsAccess.branchName(node, node.getBranchState().getFeaturePrefix()) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        // perform repeats the enable checks and quietly returns when the node or the branch name
        // is missing.
        final String branch = LfsAccess.branchName(node, node.getBranchState().getFeaturePrefix());
        if (branch == null) {
            return;
        }
        new ConfirmDialog("sgFlowFinish", "Finish Feature", "Do you want to finish the feature '" + branch + "'?",
                "The feature is merged and its branch is deleted.", "Finish", false, view.getDialogParent())
                .open(option -> {
                    // Any answer other than OK, such as closing the dialog, leaves the branch
                    // alone.
                    if (option == ConfirmDialog.OK) {
                        lfsAccess.finish(node, "feature", branch, false);
                    }
                });
    }
}
