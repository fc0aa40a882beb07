package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation that runs once for each of its repositories, each with a client environment of
 * its own; the results of all runs are shown one after another.
 */
public abstract class CommitOperationBase implements Operation<ClientEnvironmentFactory> {

    protected static final JdkLogger log = LoggerFactory.getLogger("norterex.command.commit");

    @NotNull
    private final Set repositories;
    private final boolean continueOnFailure;

    /**
     * @param repositories      the repositories (RootedRepository) to run for, in order
     * @param continueOnFailure whether the other repositories still run after one failed
     */
    protected CommitOperationBase(@NotNull Set repositories, boolean continueOnFailure) {
        this.repositories = Collections.unmodifiableSet(new LinkedHashSet(repositories));
        this.continueOnFailure = continueOnFailure;
    }

    @Nullable
    protected abstract Result runForRepository(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                               @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws OperationFailedException;

    @Override
    @NotNull
    public Set getRepositoryNames() {
        // The repositories are named by their paths, as the window's queue records them.
        final Set names = new LinkedHashSet();
        for (Object repository : repositories) {
            names.add(((RootedRepository) repository).getPath());
        }
        return names;
    }

    @Override
    @Nullable
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                          @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        Result result = null;
        final List<OperationFailedException> failures = new ArrayList<>();
        int index = 0;
        for (Object repository : repositories) {
            if (monitor.isCancelled()) {
                break;
            }
            final RootedRepository repo = (RootedRepository) repository;
            final ProgressDisplay progress = ProgressSplitter.part(options, index++, repositories.size());
            try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repo)) {
                result = Result.combine(result, runForRepository(new DataSourceImpl(repo, RepoPath.ROOT), environment, output, listener, progress, monitor));
            } catch (OperationFailedException e) {
                if (!continueOnFailure) {
                    throw e;
                }
                log.warn(e.getMessage(), e);
                failures.add(e);
            }
        }
        for (OperationFailedException failure : failures) {
            result = Result.combine(result, parent -> ErrorReporter.report(failure, false, parent));
        }
        return result;
    }
}
