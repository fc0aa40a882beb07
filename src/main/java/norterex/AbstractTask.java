package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step that runs when the one before it succeeded: after a dialog was confirmed, a secret was
 * stored or unlocked. A task built for a repository is also handed to the task queue, which runs
 * its git work in the background.
 */
public abstract class AbstractTask implements DialogResultHandler, Operation<ClientEnvironmentFactory> {
    @Nullable
    private final RootedRepository repository;
    @Nullable
    private final DialogParent dialogParent;

    protected AbstractTask() {
        this(null, null);
    }

    protected AbstractTask(@Nullable RootedRepository repository, @Nullable DialogParent dialogParent) {
        this.repository = repository;
        this.dialogParent = dialogParent;
    }

    @Nullable
    public RootedRepository getRepository() {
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
     * The repository of a repository task, so the queue runs no two tasks on it at once.
     */
    @Override
    @NotNull
    public Set getRepositoryNames() {
        return repository != null ? Collections.singleton(repository.getPath()) : Collections.emptySet();
    }

    /**
     * Runs the git work of a repository task in a client environment opened for its repository;
     * the committer is the user configured for the repository.
     */
    @Override
    @Nullable
    public Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull OperationChangeListener listener,
                          @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        if (repository == null) {
            throw new OperationFailedException("The task has no repository to run on.");
        }
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repository)) {
            final GitRepository gitRepository = environment.getRepositoryHandle().getGitRepo();
            if (gitRepository == null) {
                throw new OperationFailedException("The repository cannot be opened.");
            }
            final PersonInfo committer = PersonInfo.fromPersonIdent(new PersonIdent(gitRepository.getRepository()));
            final ExecutionContext context = options instanceof ExecutionContext ? (ExecutionContext) options : ExecutionContext.NONE;
            // Without a dialog parent of its own the task asks without a window (no shell).
            final DialogParent parent = dialogParent != null ? dialogParent : () -> null;
            execute(environment, committer, output, listener, context, monitor, parent);
        }
        return null;
    }

    /**
     * The git work of a repository task, run by the task queue in the background.
     */
    protected void execute(@NotNull RepositoryClientEnvironment clientEnvironment, @NotNull PersonInfo committer, @NotNull Output printer, @NotNull OperationChangeListener changeListener, @NotNull ExecutionContext executionContext, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) throws OperationFailedException {
    }
}
