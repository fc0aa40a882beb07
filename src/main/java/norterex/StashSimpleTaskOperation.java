/*
 * Creates a simple task on a comment through the client that StashOperation builds before calling
 * applyTo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashSimpleTaskOperation extends StashOperation {
    final StashComment pullRequest;
    final StashOperationFactory factory;

    StashSimpleTaskOperation(StashOperationFactory factory, ServiceLocator settings, StashComment pullRequest) {
        super(settings);
        this.factory = factory;
        this.pullRequest = pullRequest;
    }

    @Override
    protected void applyTo(@NotNull RootedRepository repository, @NotNull StashClient client,
                           @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                           @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                           @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                           @NotNull DialogParent dialogParent) {
        // The whole action is this one client call; only the stored comment reaches the client,
        // and no other applyTo argument is read.
        client.createSimpleTask(pullRequest);
    }
}
