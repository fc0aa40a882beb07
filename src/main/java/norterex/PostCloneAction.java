package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs in a repository right after it was cloned, e.g. to set up Git-Flow.
 */
@FunctionalInterface
public interface PostCloneAction {

    void perform(@NotNull RepositoryClientEnvironment env, @NotNull CommandListener listener, @NotNull ProgressDisplay progress)
            throws OperationFailedException;
}
