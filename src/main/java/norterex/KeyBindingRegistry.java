package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the actions a window offers for key binding, with the title shown for each.
 */
public interface KeyBindingRegistry {

    void register(@NotNull Action action, @NotNull String title);
}
