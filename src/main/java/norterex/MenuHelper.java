package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu entries several windows add the same way.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    /**
     * Adds the exit entry for the given exit action, labelled for the platform.
     */
    public static void addExitItem(@NotNull MenuModel menu, @NotNull Action exitAction) {
        menu.addItem(exitAction, MenuNames.getExitLabel());
    }
}
