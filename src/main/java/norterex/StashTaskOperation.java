/*
 * Creates a task on a comment with the given text, through the client that StashOperation builds
 * before calling applyTo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashTaskOperation extends StashOperation {
    final StashComment pullRequest;
    final String name;
    final StashOperationFactory factory;

    StashTaskOperation(StashOperationFactory factory, ServiceLocator settings, StashComment pullRequest,
                              String name) {
        super(settings);
        this.factory = factory;
        this.pullRequest = pullRequest;
        this.name = name;
    }

    @Override
    protected void applyTo(@NotNull RootedRepository repository7, @NotNull StashClient client,
                           @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                           @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                           @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                           @NotNull DialogParent dialogParent) {
        // The text from createTaskOperation is stored as name and passed with the comment to
        // createTask; nothing else from applyTo is used.
        client.createTask(pullRequest, name);
    }
}
