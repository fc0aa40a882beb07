package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the stored layout of a window.
 */
public interface LayoutHolder {

    @NotNull
    LayoutSettings getLayout();
}
