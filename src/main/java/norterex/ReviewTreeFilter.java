package norterex;

import org.jetbrains.annotations.NotNull;

public final class ReviewTreeFilter extends BranchPanelModelBase {

    private final BranchTreeFilter filter;

    public ReviewTreeFilter(@NotNull ReviewHost root, @NotNull BranchPanelModel ctx, @NotNull RepoView filterExpr) {
        super(ctx);
        this.filter = new BranchTreeFilter(root, filterExpr);
        // Runs only after the filter is assigned.
        initialize();
    }

    /**
     * With no single selection (null) the model never matches.
     */
    protected boolean matches(@NotNull BranchPanelModel state) {
        ModelNode cursor = state.getSingleSelection();
        return cursor != null && this.filter.accepts(cursor);
    }

    /**
     * The caller must make sure a single selection exists; matches checks the same condition.
     */
    protected void addItem(@NotNull BranchPanelModel state) {
        this.filter.add(state.requireSingleSelection());
    }
}
