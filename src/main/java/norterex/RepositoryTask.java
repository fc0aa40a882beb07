package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task on one repository. It runs inside a client environment opened for the repository and
 * closed afterwards; subclasses work on a data source for the repository root.
 */
public abstract class RepositoryTask implements Operation<ClientEnvironmentFactory> {

    protected static final JdkLogger LOG = LoggerFactory.getLogger("norterex.command");

    @NotNull
    private final RootedRepository repository;

    protected RepositoryTask(@NotNull RootedRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public final RootedRepository getRepository() {
        return repository;
    }

    /**
     * The repository path, so the queue runs no two tasks on the same repository at once.
     */
    @Override
    @NotNull
    public Set getRepositoryNames() {
        return Collections.singleton(repository.getPath());
    }

    /**
     * Opens the client environment through the factory and runs the task in it.
     *
     * @return the result to run afterwards, or null
     */
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output,
                                @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
                                @NotNull ProgressMonitor monitor) throws OperationFailedException {
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
            return execute(new DataSourceImpl(repository, RepoPath.ROOT), environment, output, listener, options, monitor);
        }
    }

    /**
     * Runs the task for the repository root.
     *
     * @return the result to run afterwards, or null
     */
    @Nullable
    protected abstract Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment,
                                      @NotNull Output output, @NotNull OperationChangeListener listener,
                                      @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
        throws OperationFailedException;
}
