package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Branch panel model that accepts a node only when its single selection passes a BranchTreeFilter
 * built from the review host and repo view. perform feeds a node's selection into that same
 * filter. The constructor calls init only after the filter is assigned.
 */
public final class ReviewTreeFilter extends BranchPanelModelBase {

    private final BranchTreeFilter filter;

    public ReviewTreeFilter(@NotNull ReviewHost root, @NotNull BranchPanelModel ctx, @NotNull RepoView filterExpr) {
        super(ctx);
        this.filter = new BranchTreeFilter(root, filterExpr);
        init();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        // The node must be a BranchPanelModel or the cast throws; a node with no single selection
        // is rejected.
        BranchPanelModel state = (BranchPanelModel) node;
        ModelNode cursor = state.getSingleSelection();
        return cursor != null && this.filter.accepts(cursor);
    }

    @Override
    protected void perform(@NotNull Object o) {
        BranchPanelModel state = (BranchPanelModel) o;
        this.filter.add(state.requireSingleSelection());
    }
}
