package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds and configures SVN submodules of a repository.
 */
public interface SubmoduleOps extends SubmoduleConfigurator {

    /**
     * Registers the repository at the path as a new SVN submodule with the given name.
     */
    void add(@NotNull String name, @NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException;

    /**
     * Configures a known SVN submodule anew.
     */
    default void configure(@NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException {
        reconfigure(path, listener);
    }
}
