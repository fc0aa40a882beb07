/*
 * Merges the develop branch into the current feature branch. The action is enabled only when
 * LfsAccess.branchName finds a branch for the node's feature prefix. perform passes the node and
 * the develop branch named by its branch state to lfsConfig.integrate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Integrate Develop: brings the changes of the develop branch into the current feature branch by merging.
 */
public final class FlowIntegrateDevelopAction extends AbstractRepoAction {
    private final LfsConfig lfsConfig;

    public FlowIntegrateDevelopAction(@NotNull LfsConfig lfsConfig, @NotNull RepoView view) {
        super(view);
        this.lfsConfig = lfsConfig;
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
        lfsConfig.integrate(node, node.getBranchState().getDevelopBranch(), false);
    }
}
