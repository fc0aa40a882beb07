/*
 * Handles actions for an ActionMenuBuilder. Each action it receives is resolved through the
 * ActionContext and added to the menu if present. A refresh hands over to the menu's empty-state
 * refresh. A null action throws IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitMenuEntry extends BaseAction {
    final ActionMenuBuilder menu;
    final ActionContext context;
    final MenuFactory host;

    CommitMenuEntry(MenuFactory host, ActionMenuBuilder menu, ActionContext context) {
        super();
        this.host = host;
        this.menu = menu;
        this.context = context;
    }

    @Override
    protected void refresh() {
        menu.refreshEmptyState();
    }

    @Override
    protected void onAction(@NotNull Action action) {

        if (action == null) {
            throwNullViolation(0);
        }

        menu.addItemIfPresent(context.getAction(action));
    }

    private static void throwNullViolation(int i) {
        String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(s);
    }
}
