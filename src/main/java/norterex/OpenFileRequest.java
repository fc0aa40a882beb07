package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file to show once a repository is open.
 */
public interface OpenFileRequest {

    /** The file's path in the repository. */
    @NotNull
    RepoPath getPath();
}
