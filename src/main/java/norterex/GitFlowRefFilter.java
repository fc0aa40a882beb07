package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Acts on the branch panel only when exactly one node is selected and the review integration
 * holds review state for it: dumps that state (the review database) to a file.
 */
public final class GitFlowRefFilter extends BranchPanelModelBase<BranchPanelModel> {
    private final ReviewDatabaseDump filter;

    public GitFlowRefFilter(@NotNull ReviewItemProvider context, @NotNull BranchPanelModel model, @NotNull RepoView repoView) {
        super(model);
        this.filter = new ReviewDatabaseDump(context, repoView);
        initialize();
    }

    @Override // norterex.BranchPanelModelBase
    protected boolean accepts(@NotNull GenericNode panel) {
        BranchPanelModel model = (BranchPanelModel) panel;
        ModelNode node = model.getSingleSelection();
        return node != null && this.filter.matches(node);
    }

    @Override // norterex.BranchPanelModelBase
    protected void perform(@NotNull Object panel) {
        BranchPanelModel model = (BranchPanelModel) panel;
        this.filter.apply(model.requireSingleSelection());
    }
}
