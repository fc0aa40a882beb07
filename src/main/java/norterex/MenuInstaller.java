package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Puts menu entries of a window into its menus, bound to the window's actions.
 */
public interface MenuInstaller {
    void install(@NotNull ActionGroup menu, @NotNull ResultSink actions);

    /** Clears the output view. */
    @NotNull
    ActionBase getClearOutputAction();
}
