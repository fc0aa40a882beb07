package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the user interface components of a repository context.
 */
public interface ComponentFactory extends RepoContext3 {
    @NotNull
    MenuSetup getMenuSetup();

    @NotNull
    MenuFactory getMenuFactory();
}
