package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The context menu of a Mercurial project window's branches view: checkout and merge, then the
 * branch actions that change branches, each as the branches view's actions offer them for its rows.
 */
public final class BranchMenuProvider implements ContextMenuBuilder {
    @NotNull
    private final RepositoryPanel panel;
    private final boolean withCheckout;
    private final boolean withBranchEditing;

    public BranchMenuProvider(@NotNull RepositoryPanel panel, boolean withCheckout, boolean withBranchEditing) {
        this.panel = panel;
        this.withCheckout = withCheckout;
        this.withBranchEditing = withBranchEditing;
    }

    @Override
    public void fillMenu(@NotNull ActionMenuBuilder menu) {
        final ActionMap actions = panel.getBranchContext();
        if (withCheckout) {
            menu.addItemIfPresent(actions.getAction(CommandIds.checkout));
            menu.addItemIfPresent(actions.getAction(CommandIds.merge));
            menu.refreshEmptyState();
        }
        if (withBranchEditing) {
            menu.addItemIfPresent(actions.getAction(CommandIds.branchAdd));
            menu.addItemIfPresent(actions.getAction(CommandIds.branchAddTag));
            menu.addItemIfPresent(actions.getAction(CommandIds.branchClose));
            menu.addItemIfPresent(actions.getAction(CommandIds.branchDelete));
        }
    }
}
