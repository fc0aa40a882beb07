package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice that a repository needs a follow-up action, e.g. finishing a clone. The notice shows
 * the finish message with a link to run the action; following the link tells the notice manager
 * (state RUN_REQUESTED), which runs it through run with its source, e.g. the environment factory.
 */
public abstract class RepositoryFollowUpAction<T> extends ReminderAction {

    public static final int RUN_REQUESTED = AbstractGitTask.RUN_REQUESTED;

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final AbstractTreeOperation actionContext;
    @NotNull
    private final FileActionHandler fileActionHandler;
    @NotNull
    private final String title;
    @NotNull
    private final String command;

    /**
     * @param title       the name of the action while it runs
     * @param groupId     the notice group
     * @param message     the short text of the notice
     * @param command     the name of the run link
     * @param dismissible whether the notice can be dismissed for good
     */
    protected RepositoryFollowUpAction(@NotNull RootedRepository repository, @NotNull AbstractTreeOperation actionContext,
                                       @NotNull FileActionHandler fileActionHandler, @NotNull NodeListener nodeListener,
                                       @Nullable NoticePlace callback, @NotNull String title, @NotNull String groupId,
                                       @NotNull String message, @NotNull String command, boolean dismissible) {
        super(groupId, repository.getPath().toString(), message, Icon.INFO, callback, dismissible, nodeListener);
        this.repository = repository;
        this.actionContext = actionContext;
        this.fileActionHandler = fileActionHandler;
        this.title = title;
        this.command = command;
    }

    /**
     * Writes the message shown when the action is due and returns the label of the run link.
     */
    protected abstract String getFinishMessage(@NotNull RootedRepository repository, @NotNull Renderer renderer);

    /**
     * Whether the action may run now; with a dialog parent, a refusal is explained to the user.
     */
    protected abstract boolean canRun(@NotNull RootedRepository repository, @Nullable DialogParent parent);

    protected abstract void runDetachedJoin(@NotNull RootedRepository repository, @NotNull T source, @NotNull Output output,
                                            @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay status,
                                            @NotNull ProgressMonitor monitor) throws OperationFailedException;

    /**
     * Shows the notice.
     */
    public void start() {
        show();
    }

    /**
     * Takes the notice away for good, e.g. when nobody tracks the repository any more.
     */
    public void cancel() {
        setDismissed(true);
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        final String action = getFinishMessage(repository, renderer);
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
     * Runs the action if it may run now.
     */
    public final void run(@NotNull T source, @NotNull Output output, @NotNull OperationChangeListener changeListener,
                          @NotNull ProgressDisplay status, @NotNull ProgressMonitor monitor,
                          @Nullable DialogParent parent) throws OperationFailedException {
        if (canRun(repository, parent)) {
            runDetachedJoin(repository, source, output, changeListener, status, monitor);
        }
    }
}
