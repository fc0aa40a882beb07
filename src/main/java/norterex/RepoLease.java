package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to one opened repository, held until closed.
 */
public interface RepoLease extends AutoCloseable {

    @NotNull
    LocalHgRepository getRepository();

    /**
     * The repository that file operations under this lease work on.
     */
    @NotNull
    RootedRepository getFileService();

    @Override
    void close();
}
