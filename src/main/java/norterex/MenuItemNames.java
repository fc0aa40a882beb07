package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Looks up how a command is labelled in the menus, so texts can point the user to it.
 */
public interface MenuItemNames {

    @NotNull
    String getMenuItemName(@NotNull Action command);
}
