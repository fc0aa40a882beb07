/*
 * Hidden action that keeps a client environment open on the selected repository for the length of
 * Progress.pause(10), run as a task on the repository view's queue. When no repository is open, it
 * shows an error dialog and queues nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LockRepositoryAction extends ActionBase {

    private final LogWindowSelectionModel selection;
    private final RepoView environment;

    public LockRepositoryAction(@NotNull LogWindowSelectionModel selection, @NotNull RepoView environment) {
        this.selection = selection;
        this.environment = environment;
        setVisibility(Visibility.off);
    }

    @Override
    protected void performAction() {
        final FileNode repository = selection.getRootNode(false);
        if (repository == null) {
            Dialogs.error("sgDebugLockRepository", "Lock Repository", "No valid repository root", "Please open a repository.", false, environment.getRepositoryPaths());
            return;
        }

        final OperationQueue taskRunner = environment.getFileTree();

        taskRunner.enqueue((clientFactory, output, listener2, progressMonitor) -> {
            // The try-with-resources closes the environment as soon as the pause returns.
            try (RepositoryClientEnvironment environment = clientFactory.createClientEnvironment(repository)) {
                Progress.pause(10);
            }

            return null;
        });
    }

}
