package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A queued command on one repository: it runs in a client environment opened for the repository
 * and closed afterwards, and works on a data source for the repository root.
 */
public abstract class RepositoryCommand implements Operation<ClientEnvironmentFactory> {

    protected static final JdkLogger LOG = LoggerFactory.getLogger("norterex.command");

    @NotNull
    private final RootedRepository repository;

    protected RepositoryCommand(@NotNull RootedRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public final RootedRepository getRepository() {
        return repository;
    }

    @Override
    @NotNull
    public final Set getRepositoryNames() {
        return Collections.singleton(repository.getPath());
    }

    @Override
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                                @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
            return perform(new DataSourceImpl(repository, RepoPath.ROOT), environment, output, listener, options, monitor);
        }
    }

    /**
     * Runs the command for the repository root.
     *
     * @return the result to run afterwards, or null
     */
    @Nullable
    protected abstract Result perform(@NotNull DataSource data, @NotNull RepositoryClientEnvironment environment,
                                      @NotNull Output output, @NotNull OperationChangeListener listener,
                                      @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;
}
