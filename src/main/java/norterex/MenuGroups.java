package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a titled group of choices to a menu.
 */
final class MenuGroups {

    private MenuGroups() {
    }

    static void addGroup(@NotNull String title, @NotNull ActionMenuBuilder menu, @NotNull ActionMap context, @NotNull Action... actions) {
        menu.addHeader(title);
        for (Action action : actions) {
            menu.addItemIfPresent(context.getAction(action));
        }
    }
}
