package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step before a commit that depends on the repository's rebase: while a rebase stopped to edit
 * a commit, that commit is the parent of what gets committed.
 */
public abstract class AbstractChangeTask {

    @NotNull
    protected final FileNode repository;
    @NotNull
    protected final RepoView view;
    @NotNull
    protected final CommitFlow flow;

    protected AbstractChangeTask(@NotNull FileNode repository, @NotNull RepoView view, @NotNull CommitFlow flow) {
        this.repository = repository;
        this.view = view;
        this.flow = flow;
    }

    /**
     * What to do for the commit being edited by the rebase, or without one.
     */
    @Nullable
    protected abstract Result resolveAction(@Nullable CommitId parentId);

    /**
     * Decides from the repository's rebase state and runs the action.
     */
    public final void run(@NotNull DialogParent parent) {
        final RebaseState rebase = repository.getRebaseState();
        final Result action = resolveAction(rebase != null ? rebase.getAmendHead() : null);
        if (action != null) {
            action.runInEdt(parent);
        }
    }

    /**
     * Continues the rebase of the repository on the window's command queue, as a task named "Rebase".
     */
    public final void continueRebase(@NotNull DialogParent parent) {
        final AbstractRebaseOperation operation = new AbstractRebaseOperation(repository, view) {
            @Override
            protected boolean execute(DataSource source, RepositoryClientEnvironment environment, Output output, ProgressDisplay options) throws OperationFailedException {
                new RebaseCommand(environment).continueRebase(output.getListener());
                RebaseJob.finishRebase(environment, output.getListener());
                return true;
            }
        };
        view.getFileTree().submit(operation, operation.getTaskName());
    }
}
