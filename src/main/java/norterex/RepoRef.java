package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A path inside a repository, such as the file or directory a log is shown for.
 */
public interface RepoRef {

    @NotNull
    RootedRepository getRepository();

    @NotNull
    RepoPath getPath();
}
