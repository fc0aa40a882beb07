package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the table that tells where a command is found in a window's menus.
 */
public final class LabelMaps {

    // separates the levels of a menu path, as in "Branch|Merge"
    private static final String PATH_SEPARATOR = "|";

    private LabelMaps() {
    }

    /**
     * Maps the action id to the menu path of every registered action the menus of the window
     * offer; the first place an action is found wins.
     *
     * @param prefix the window's key, e.g. "log" or "project"; the ids of one menu bar are unique,
     *               so the table needs no more than the id
     */
    @NotNull
    public static Map<String, String> create(@NotNull MenuBar menuBar, @NotNull ActionRegistry actions, @NotNull String prefix) {
        final Map<String, String> result = new HashMap<>();
        for (Menu menu : menuBar.getMenus()) {
            collect(menu, menu.getTitle(), actions, result);
        }
        return result;
    }

    private static void collect(@NotNull Menu menu, @NotNull String path, @NotNull ActionRegistry actions,
                                @NotNull Map<String, String> result) {
        for (Object entry : menu.getEntries()) {
            if (entry instanceof Menu) {
                final Menu submenu = (Menu)entry;
                collect(submenu, path + PATH_SEPARATOR + submenu.getTitle(), actions, result);
            } else if (entry instanceof Menu.Item) {
                final Menu.Item item = (Menu.Item)entry;
                if (actions.getLabel(item.getAction()) != null) {
                    result.putIfAbsent(item.getAction().getId(), path + PATH_SEPARATOR + item.getLabel());
                }
            }
        }
    }
}
