/*
 * Repository task that runs LFS prune with the user's output mode; it reports no change and
 * returns a null result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PruneExecuteTask extends RepositoryTask {

    final LfsPruneJob outer;

    PruneExecuteTask(final LfsPruneJob owner, final RootedRepository repoHandle) {
        super(repoHandle);
        outer = owner;
    }

    @Override
    protected Result execute(
            @NotNull final DataSource source, @NotNull final RepositoryClientEnvironment env,
            @NotNull final Output userInput, @NotNull final OperationChangeListener callback,
            @NotNull final ProgressDisplay setting, @NotNull final ProgressMonitor monitor)
            throws OperationFailedException {
        final LfsCommands client = env.newLfsCommands();
        // Prune receives only the mode, so the LFS client decides which files to remove.
        client.prune(userInput.getMode());
        return null;
    }
}
