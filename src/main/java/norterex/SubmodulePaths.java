package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Paths of the submodules of a repository.
 */
public final class SubmodulePaths {

    private SubmodulePaths() {
    }

    /** The root directory of the submodule registered at the path of the repository. */
    @NotNull
    public static Path resolve(@NotNull Path repositoryRoot, @NotNull RepoPath submodule) {
        return RepoPath.resolveStrict(repositoryRoot, submodule);
    }
}
