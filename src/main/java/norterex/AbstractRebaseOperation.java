/*
 * Base for a rebase step run as a queued operation on one repository. The public execute builds a
 * data source at the repository root and opens a client environment from the factory. It hands
 * both to the subclass's execute, closes the environment and then reports the root changed. A step
 * that returns false is only logged, and the change is still reported. The two constructors fill
 * either the repo context or the listener, stash holder and parent; whatever one leaves unset is
 * null, so subclasses must check the getters.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of a rebase (start, skip, squash, reorder) run on one repository; the step itself is
 * the subclass's execute.
 */
public abstract class AbstractRebaseOperation implements Operation<ClientEnvironmentFactory> {
    protected static final JdkLogger logger = LoggerFactory.getLogger("norterex.rebase");

    @NotNull
    private final String title;
    @NotNull
    private final RootedRepository repository;
    @Nullable
    private final RepoContext repoContext;
    @Nullable
    private final RewriteResultListener properties;
    @Nullable
    private final StashHolder stashes;
    @Nullable
    private final DialogParent parent;

    /**
     * The title is Rebase, the dialog parent comes from the repo context, and properties and
     * stashes stay null.
     */
    protected AbstractRebaseOperation(@NotNull RootedRepository repository, @NotNull RepoContext repoContext) {
        this("Rebase", repository, repoContext, null, null, repoContext.getDialogParent());
    }

    /**
     * The repo context stays null on this path.
     */
    protected AbstractRebaseOperation(@NotNull String title, @NotNull RootedRepository repository, @NotNull RewriteResultListener properties,
                                      @NotNull StashHolder stashes, @NotNull DialogParent parent) {
        this(title, repository, null, properties, stashes, parent);
    }

    private AbstractRebaseOperation(@NotNull String title, @NotNull RootedRepository repository, @Nullable RepoContext repoContext,
                                    @Nullable RewriteResultListener properties, @Nullable StashHolder stashes, @Nullable DialogParent parent) {
        this.title = title;
        this.repository = repository;
        this.repoContext = repoContext;
        this.properties = properties;
        this.stashes = stashes;
        this.parent = parent;
    }

    /**
     * Runs the step; true when it completed.
     */
    protected abstract boolean execute(DataSource source, RepositoryClientEnvironment environment, Output output, ProgressDisplay options) throws OperationFailedException;

    @NotNull
    public final RootedRepository getRepository() {
        return repository;
    }

    @Override
    @NotNull
    public final Set getRepositoryNames() {
        // The set holds exactly one entry, the repository's path.
        return Collections.singleton(repository.getPath());
    }

    /**
     * Runs the step in a client environment opened for the repository and closed afterwards, then
     * reports the repository changed.
     */
    @Override
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                                @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final DataSource source = new DataSourceImpl(repository, RepoPath.ROOT);
        // Try-with-resources closes the environment even when the step throws; the change report
        // below is then skipped.
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
            if (!execute(source, environment, output, options)) {
                logger.info(title + " did not complete.");
            }
        }
        // Reached whenever the step returned without throwing, whether it completed or not.
        listener.notifyChanged(source, ChangeKind.CHANGED, true);
        return null;
    }

    @NotNull
    public final TaskName getTaskName() {
        // A new TaskName on each call, built from the title fixed at construction.
        return new TaskName(title);
    }

    @Nullable
    protected final DialogParent getDialogParent() {
        return parent;
    }

    @Nullable
    protected final RewriteResultListener getProperties() {
        return properties;
    }

    @Nullable
    protected final StashHolder getStashes() {
        return stashes;
    }
}
