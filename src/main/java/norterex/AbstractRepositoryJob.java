package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rebase job on one repository: it runs in a client environment opened for the repository and
 * closed afterwards, and reports the repository changed when the job says so.
 */
public abstract class AbstractRepositoryJob implements Operation<ClientEnvironmentFactory> {

    protected static final JdkLogger log = LoggerFactory.getLogger("norterex.rebase");

    @NotNull
    protected final RootedRepository repository;
    protected final RepoContext repoContext;

    protected AbstractRepositoryJob(@NotNull RootedRepository repository, RepoContext repoContext) {
        this.repository = repository;
        this.repoContext = repoContext;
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
        final DataSource source = new DataSourceImpl(repository, RepoPath.ROOT);
        final boolean changed;
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
            changed = doRebase(source, environment, output, options);
        }
        if (changed) {
            listener.notifyChanged(source, ChangeKind.CHANGED, true);
        }
        return null;
    }

    /**
     * Runs the job for the repository root.
     *
     * @return whether the repository was changed
     */
    protected abstract boolean doRebase(DataSource repository, RepositoryClientEnvironment context, Output output,
                                        ProgressDisplay overrides) throws OperationFailedException;
}
