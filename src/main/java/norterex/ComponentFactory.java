package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the user interface components of a repository context.
 */
public interface ComponentFactory {
    @NotNull
    MenuSetup getMenuSetup();

    @NotNull
    MenuFactory getMenuFactory();
}
