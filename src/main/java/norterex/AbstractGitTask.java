package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice about a repository that offers to run a Git task on it. The notice shows the
 * description the task renders with a link to run it; following the link tells the notice manager
 * (state RUN_REQUESTED), which runs the task through run with its environment factory as source.
 */
public abstract class AbstractGitTask extends ReminderAction {

    /**
     * The state a notice is set to when its task should run.
     */
    public static final int RUN_REQUESTED = 1;

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final TaskQueue taskQueue;
    @NotNull
    private final FileActionHandler fileActionHandler;
    @NotNull
    private final String title;
    @NotNull
    private final String command;

    /**
     * @param title       the name of the task while it runs
     * @param groupId     the notice group
     * @param message     the short text of the notice
     * @param command     the name of the run link
     * @param dismissible whether the notice can be dismissed for good
     */
    protected AbstractGitTask(@NotNull RootedRepository repository, @NotNull TaskQueue taskQueue, @NotNull FileActionHandler fileActionHandler,
                              @NotNull NodeListener nodeListener, @Nullable NoticePlace callback, @NotNull String title,
                              @NotNull String groupId, @NotNull String message, @NotNull String command, boolean dismissible) {
        super(groupId, repository.getPath().toString(), message, Icon.INFO, callback, dismissible, nodeListener);
        this.repository = repository;
        this.taskQueue = taskQueue;
        this.fileActionHandler = fileActionHandler;
        this.title = title;
        this.command = command;
    }

    /**
     * Writes the description of the task and returns the label of the run link.
     */
    protected abstract String describeTask(@NotNull RootedRepository repository, @NotNull Renderer renderer);

    /**
     * Whether the task may run now; with a dialog parent, a refusal is explained to the user.
     */
    protected abstract boolean canRun(@NotNull RootedRepository repository, @Nullable DialogParent parent);

    protected abstract void runTask(@NotNull RootedRepository repository, @NotNull Object source, @NotNull Output output,
                                    @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay status,
                                    @NotNull ProgressMonitor monitor) throws OperationFailedException;

    @Override
    public void execute(@NotNull Renderer renderer) {
        final String action = describeTask(repository, renderer);
        renderer.appendText(" ");
        addAction(action, toCommandId(command), renderer);
        addSeparator(renderer);
        addRemindLaterAction(renderer);
    }

    @Override
    public void performAction(@NotNull String command) {
        if (toCommandId(this.command).equals(command)) {
            notifyState(RUN_REQUESTED);
        } else {
            super.performAction(command);
        }
    }

    /**
     * Runs the task if it may run now; source is the environment factory of the manager.
     */
    public final void run(@NotNull Object source, @NotNull Output output, @NotNull OperationChangeListener changeListener,
                          @NotNull ProgressDisplay status, @NotNull ProgressMonitor monitor,
                          @Nullable DialogParent parent) throws OperationFailedException {
        if (canRun(repository, parent)) {
            runTask(repository, source, output, changeListener, status, monitor);
        }
    }
}
