package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository shown by a log: its data source, busy state and the refs the log starts from.
 */
public interface LogRepositoryModel extends BusyModelHolder {

    @NotNull
    RepoPath getRootRef();

    RepoPath getHeadRef();

    @NotNull
    RepoPath getCurrentRef();

    /**
     * A message to show instead of the log, or null if the repository loaded fine.
     */
    @Nullable
    String getErrorMessage();

    @NotNull
    RootedRepository getRepositoryPath();
}
