/*
 * Static factories that build the Browse and Edit menus, with items bound to the given
 * ActionRegistry in the order they are added.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menus the Blame window builds the same way as other windows.
 */
public final class StandardMenus {

    private StandardMenus() {
    }

    /**
     * Searching the repository.
     */
    @NotNull
    public static Menu browse(@NotNull ActionRegistry actions) {
        final Menu menu = new Menu(Messages.translate("Browse"));
        menu.addItem(ActionKeys.BOTH_ACTION, Messages.translate("Find"), actions);
        menu.addItem(CommandIds.findObject, Messages.translate("Find Object"), actions);
        return menu;
    }

    @NotNull
    public static Menu edit(@NotNull ActionRegistry actions) {
        // Undo and Redo come first, then a separator, then the two copy commands; the Copy labels
        // are passed as they are, without going through Messages.translate.
        final Menu menu = new Menu(MenuNames.getEditLabel());
        menu.addItem(ActionKeys.LEFT_ACTION, Messages.translate("Undo"), actions);
        menu.addItem(ActionKeys.RIGHT_ACTION, Messages.translate("Redo"), actions);
        menu.addSeparator();
        menu.addItem(CommandIds.copyCommitMessage, "Copy Message", actions);
        menu.addItem(CommandIds.copyId, "Copy ID", actions);
        return menu;
    }
}
