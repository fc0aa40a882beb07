package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step that runs when the one before it succeeded: after a dialog was confirmed, a secret was
 * stored or unlocked. A task built for a repository is also handed to the task queue, which runs
 * its git work in the background.
 */
public abstract class AbstractTask implements DialogResultHandler {
    @Nullable
    private final Repository7 repository;
    @Nullable
    private final DialogParent dialogParent;

    protected AbstractTask() {
        this(null, null);
    }

    protected AbstractTask(@Nullable Repository7 repository, @Nullable DialogParent dialogParent) {
        this.repository = repository;
        this.dialogParent = dialogParent;
    }

    @Nullable
    public Repository7 getRepository() {
        return repository;
    }

    @Nullable
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    /**
     * OK runs the task; the second choice only runs its action; cancel runs nothing.
     */
    @Override
    public void handleOption(int option) {
        if (option == ConfirmDialog.OK) {
            execute();
        } else if (option == ConfirmDialog.SECOND) {
            runAction();
        }
    }

    /**
     * The step itself; by default it tells the confirm and success hooks.
     */
    protected void execute() {
        run();
    }

    public void run() {
        onConfirm();
        onSuccess();
    }

    public void onConfirm() {
    }

    public void onSuccess() {
    }

    /**
     * The follow-up action of the task, run without the task's own step.
     */
    protected void runAction() {
    }

    /**
     * The git work of a repository task, run by the task queue in the background.
     */
    protected void execute(@NotNull RepositoryClientEnvironment clientEnvironment, @NotNull PersonInfo committer, @NotNull Output printer, @NotNull ChangeListener5 changeListener, @NotNull ExecutionContext executionContext, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) throws GitException2 {
    }
}
