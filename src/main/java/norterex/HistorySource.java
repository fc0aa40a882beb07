package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens leases of the repositories whose history a log shows.
 */
public interface HistorySource extends RepoAccess {

    @Override
    @NotNull
    RepoLease open(@NotNull RootedRepository repository);

    /**
     * With a mode: 0 for plain reading, others as the context factory defines them.
     */
    @NotNull
    RepoLease open(@NotNull RootedRepository repository, int mode);
}
