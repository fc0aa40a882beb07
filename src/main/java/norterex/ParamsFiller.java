package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the sections of a menu bar for the window it is shown in.
 */
public interface ParamsFiller {
    void fill(@NotNull MenuParams params);

    /**
     * The key of the window the menu bar belongs to.
     */
    @NotNull
    String getKey();
}
