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

    /**
     * The journal the context's views show: the entries of the journal shown last by a repository
     * window of the context, none before one shows its journal.
     */
    @NotNull
    Journal getJournal();
}
