/*
 * Branch panel action that is enabled when the ComparisonController finds the selected changes of
 * a BranchPanelModel comparable, and that passes those changes to compareSelection when performed.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class LocalChangeFilter extends AbstractBranchPanelAction {
    private final ComparisonController selection;

    public LocalChangeFilter(final BranchPanelModel model, @NotNull final ComparisonController selection, final RepoView owner) {
        super(model, owner);
        this.selection = selection;
        init();
    }

    protected boolean accepts(@NotNull final BranchPanelModel node) {
        return this.selection.hasComparable(node.getChangeList().getSelectedChanges());
    }

    protected void addChanges(@NotNull final BranchPanelModel node) {
        Collection changes = node.getChangeList().getSelectedChanges();
        this.selection.compareSelection(changes);
    }

    @Override
    protected boolean accepts(@NotNull final GenericNode node) {
        // The generic overrides cast to BranchPanelModel, so any other node type fails with a
        // ClassCastException.
        return this.accepts((BranchPanelModel) node);
    }

    @Override
    protected void perform(@NotNull final Object o) {
        this.addChanges((BranchPanelModel) o);
    }
}
