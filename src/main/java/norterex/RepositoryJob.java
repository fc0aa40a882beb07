/*
 * Base for single-repository commands: the final perform wraps the caller's change listener in a
 * fresh notifier and passes it to the subclass's execute, whose result it returns unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command on one repository that runs in the repository's client environment; the changes it
 * reports through the notifier refresh the repository.
 */
public abstract class RepositoryJob extends RepositoryCommand {

    protected RepositoryJob(@NotNull RootedRepository repository) {
        super(repository);
    }

    @Nullable
    @Override
    protected final Result perform(@NotNull DataSource data, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                   @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
                                   @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // A new notifier per run, so it carries only the listener added on the next line.
        final ChangeNotifier notifier = new ChangeNotifier();
        // Whatever a subclass reports, the changed argument is ignored and the whole data source
        // gets a REFRESH notification.
        notifier.addListener(changed -> listener.notifyChanged(data, ChangeKind.REFRESH, true));
        return execute(data, environment, output, notifier, options, monitor);
    }

    @Nullable
    protected abstract Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment,
                                      @NotNull Output output, @NotNull ChangeNotifier listener, @NotNull ProgressDisplay options,
                                      @NotNull ProgressMonitor monitor) throws OperationFailedException;
}
