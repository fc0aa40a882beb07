package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens leases of the repositories whose history a log shows.
 */
public interface HistorySource extends RepoAccess {

    @Override
    @NotNull
    RepoLease open(@NotNull Repository7 repository);

    /**
     * With a mode: 0 for plain reading, others as the context factory defines them.
     */
    @NotNull
    RepoLease open(@NotNull Repository7 repository, int mode);
}
