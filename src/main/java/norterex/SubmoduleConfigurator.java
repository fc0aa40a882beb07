package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Configures SVN submodules of a repository.
 */
public interface SubmoduleConfigurator {

    /**
     * Writes the configuration of an already known SVN submodule anew, e.g. after it was switched.
     */
    void reconfigure(@NotNull RepoPath path, @NotNull CommandListener listener) throws OperationFailedException;
}
