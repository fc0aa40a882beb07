package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The table of a window's actions, with the menu model that shows their key strokes.
 */
public interface ActionProvider extends ContextProvider {
    @NotNull
    MenuModel getMenu();

    @NotNull
    ActionProvider self();
}
