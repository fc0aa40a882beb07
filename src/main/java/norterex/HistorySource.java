package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens handles of the repositories whose history a log shows.
 */
public interface HistorySource {

    @NotNull
    RepositoryHandle open(@NotNull GitContext context);

    /**
     * With a mode: 0 for plain reading, others as the context factory defines them.
     */
    @NotNull
    RepositoryHandle open(@NotNull GitContext context, int mode);
}
