/*
 * Hidden action that first removes existing norterex-debug- refs from the selected repository. It
 * then starts the repeating CreateDebugTagTask at the selection's content state, with numbering
 * from 1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CreateDebugTagsAction extends ActionBase {

    private final LogWindowSelectionModel selection;
    private final RepoView environment;

    public CreateDebugTagsAction(@NotNull LogWindowSelectionModel selection, @NotNull RepoView environment) {
        this.selection = selection;
        this.environment = environment;
        setVisibility(Visibility.off);
    }

    @Override
    protected void performAction() {
        final FileNode repository = selection.getRootNode(false);
        GitRevision ref = selection.getContentState(true);
        final OperationQueue taskRunner = environment.getFileTree();

        // This task is placed in the queue ahead of the tagging task. Inside the lambda,
        // environment names the client environment, not the RepoView field.
        taskRunner.enqueue((clientFactory, output, listener2, progressMonitor) -> {
            try (RepositoryClientEnvironment environment = clientFactory.createClientEnvironment(repository)) {
                for (GitRef refName : RefLister.listRefs(environment.getRepositoryHandle())) {
                    if (!refName.getBranchName().startsWith("norterex-debug-")) {
                        continue;
                    }

                    GitRepository.deleteRef(refName, environment.getRepositoryHandle().getGitRepo());
                }
            }

            return null;
        });

        // Starts at 1 so the first tag is norterex-debug-1; the same array is shared with every
        // later run.
        final int[] counter = new int[] { 1 };

        CreateDebugTagTask task = new CreateDebugTagTask(this, repository, counter, ref, taskRunner);
        taskRunner.enqueue(task, new TaskName("Debug Create Tags"));
    }

}
