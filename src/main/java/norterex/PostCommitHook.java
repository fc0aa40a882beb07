package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Work to run right after a commit, e.g. pushing it.
 */
public interface PostCommitHook {

    void run(@NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull ProgressDisplay options,
             @NotNull ProgressMonitor monitor) throws OperationFailedException;
}
