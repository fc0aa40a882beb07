package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions and menus of a window that its toolbar can be built from; the toolbar page offers
 * them for customizing.
 */
public interface UiFactory {

    /**
     * The actions the window's menus offer.
     */
    @NotNull
    Set<Action> getActions();

    /**
     * The label the action is shown with, null for an action no menu registered.
     */
    @Nullable
    String getLabel(@NotNull Action action);
}
