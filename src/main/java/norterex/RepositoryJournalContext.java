/*
 * Gives a repository handle together with its journal, as a context provider.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryJournalContext
extends ContextProvider {
    @NotNull
    public RepositoryHandle getRepository();

    @NotNull
    public Journal getJournal();
}
