package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Integrate Develop (Rebase): brings the changes of the develop branch into the current feature branch by rebasing it.
 */
public final class AlternateFlowIntegrateAction extends AbstractRepoAction {
    private final LfsConfig lfsConfig;

    public AlternateFlowIntegrateAction(@NotNull LfsConfig lfsConfig, @NotNull RepoView view) {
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
        lfsConfig.integrate(node, node.getBranchState().getDevelopBranch(), true);
    }
}
