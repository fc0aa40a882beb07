package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Integrate Develop, dialog variant: asks in the integrate dialog whether to merge the develop
 * branch into the current feature branch or to rebase the feature onto it, and whether to fetch
 * first.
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
        final GitRef feature = node.getCurrentBranch();
        if (feature == null) {
            return;
        }
        final BranchState gitFlow = node.getBranchState();
        // Fetching first is offered only when the repository has a remote to fetch from.
        final IntegrateDialog dialog = new IntegrateDialog(node.isRemoteEnabled(), null, false, feature.getShortName(),
                gitFlow.getDevelopBranch(), true, gitFlow, view.getDialogParent());
        dialog.open(new IntegrateAction(new IntegrateCommand(view), dialog, node, feature, view.getDialogParent(), feature.getShortName()));
    }
}
