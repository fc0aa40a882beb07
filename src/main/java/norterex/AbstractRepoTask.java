/*
 * Seals the repository task's execute so that it passes every argument unchanged to run.
 * Subclasses put their work in run and cannot replace execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task on one repository whose work is done in {@link #run}.
 */
public abstract class AbstractRepoTask extends RepositoryTask {

    protected AbstractRepoTask(@NotNull RootedRepository repository) {
        super(repository);
    }

    @Nullable
    @Override
    protected final Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                   @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        // Whatever run returns, null included, is passed back as is.
        return run(source, environment, output, listener, options, monitor);
    }

    @Nullable
    protected abstract Result run(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                  @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws OperationFailedException;
}
