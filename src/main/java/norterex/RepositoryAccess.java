package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Access to an opened repository for the time of one job; it must be released afterwards.
 */
public interface RepositoryAccess {

    /**
     * Opens the repository itself, e.g. to read its state.
     */
    @NotNull
    LocalHgRepository openRepository();

    /**
     * The files of the repository's commits.
     */
    @NotNull
    RevisionFiles getFiles();

    /**
     * The mode of the file or directory that the object of the given id is stored under.
     */
    @NotNull
    GitFileMode getFileMode(@NotNull RepoPath path, @NotNull CommitId objectId) throws OperationFailedException;

    void release();
}
