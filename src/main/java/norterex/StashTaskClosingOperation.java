/*
 * Closes a task on a comment through the client that StashOperation builds, sending the stored
 * comment and text in a single call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashTaskClosingOperation extends StashOperation {
    final StashComment pullRequest;
    final String name;
    final StashOperationFactory factory;

    StashTaskClosingOperation(StashOperationFactory factory, ServiceLocator settings, StashComment pullRequest,
                                     String name) {
        super(settings);
        this.factory = factory;
        this.pullRequest = pullRequest;
        this.name = name;
    }

    @Override
    protected void applyTo(@NotNull RootedRepository repository, @NotNull StashClient client,
                           @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                           @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                           @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                           @NotNull DialogParent dialogParent) {
        // The text given to the factory's closing creator is stored as name and goes to closeTask
        // together with the comment.
        client.closeTask(pullRequest, name);
    }
}
