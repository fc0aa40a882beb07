package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Context that exposes both the repository and its journal.
 */
public interface RepoContext3
extends ContextProvider {
    @NotNull
    public RepositoryHandle getRepository();

    @NotNull
    public Journal getJournal();
}
