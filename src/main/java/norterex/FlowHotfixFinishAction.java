/*
 * Finishes the current hotfix like Finish Feature, but with the hotfix prefix and the kind
 * "hotfix": it is enabled only when a branch name is found, and it confirms and finishes on OK.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finish Hotfix: finishes the current Git-Flow hotfix branch, after asking.
 */
public final class FlowHotfixFinishAction extends AbstractRepoAction {
    public FlowHotfixFinishAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && LfsAccess.branchName(node, node.getBranchState().getHotfixPrefix()) != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            return;
        }
        final String branch = LfsAccess.branchName(node, node.getBranchState().getHotfixPrefix());
        if (branch == null) {
            return;
        }
        // It shares the dialog key "sgFlowFinish" with Finish Feature.
        new ConfirmDialog("sgFlowFinish", "Finish Hotfix", "Do you want to finish the hotfix '" + branch + "'?",
                "The hotfix is merged and its branch is deleted.", "Finish", false, view.getDialogParent())
                .open(option -> {
                    if (option == ConfirmDialog.OK) {
                        // A new LfsAccess with null as its first argument is made for each
                        // confirmed finish, instead of a held instance.
                        new LfsAccess(null, view).finish(node, "hotfix", branch, false);
                    }
                });
    }
}
