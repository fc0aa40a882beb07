package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Entry of the Changes menu that routes each action offered by a view into that view's menu
 * section, through the view's action context.
 */
final class ContextMenuItem extends BaseAction {
    final MenuSetup owner;
    final ActionMenuBuilder menu;
    final ActionMap context;

    ContextMenuItem(@NotNull MenuSetup owner, @NotNull ActionMenuBuilder menu, @NotNull ActionMap context) {
        super();
        this.owner = owner;
        this.menu = menu;
        this.context = context;
    }

    @Override
    protected void refresh() {
        menu.refreshEmptyState();
    }

    @Override
    protected void onAction(@NotNull Action action) {
        menu.addItemIfPresent(context.getAction(action));
    }
}
