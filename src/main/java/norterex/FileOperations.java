package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The views a log window opens for a file of a repository.
 */
public interface FileOperations {
    /** Opens the blame of the file as of the commit. */
    void annotate(@NotNull FileNode repository, @NotNull RepoPath path, @NotNull CommitId commit);

    /** Compares the file as of the commit with the working tree. */
    void compareWithWorkingTree(@NotNull FileNode repository, @NotNull RepoPath path, @NotNull CommitId commit);

    /** Opens the log of the file. */
    void showLog(@NotNull FileNode repository, @NotNull RepoPath path);
}
