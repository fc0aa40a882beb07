package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the user interface components of a repository context, and gives the compare and merge
 * settings the compare and conflict solver windows among them use.
 */
public interface ComponentFactory extends CompareSettingsProvider {
    @NotNull
    MenuSetup getMenuSetup();

    @NotNull
    MenuFactory getMenuFactory();
}
