package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets a repository action of a log window run as a window action: it is enabled while the action
 * accepts the window's context, and runs the action with it. The window hands its context over
 * once it exists; until then the action stays disabled.
 */
public final class ActionWrapper extends AbstractCommitAction {
    @NotNull
    private final AbstractRepoAction action;
    @Nullable
    private ActionContext context;

    public ActionWrapper(@NotNull AbstractRepoAction action, @NotNull LogWindowSelectionModel commit) {
        super(commit);
        this.action = action;
    }

    @NotNull
    public AbstractRepoAction getRepoAction() {
        return action;
    }

    public void setContext(@Nullable ActionContext context) {
        this.context = context;
        updateState();
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        action.prepare((LogWindowSelectionModel) getSelection());
        return context != null && action.isVisible(context) && action.isEnabled(context);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        action.prepare((LogWindowSelectionModel) getSelection());
        return context != null && action.isEnabled(context);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        if (context != null) {
            action.perform(context);
        }
    }

    /**
     * One git step of a repository action, run in the repository's client environment.
     */
    @FunctionalInterface
    interface GitStep {
        void run(@NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener,
                 @NotNull ProgressDisplay options) throws OperationFailedException;
    }

    /**
     * Runs a git step of a repository action and reports the change to the repository.
     */
    static final class GitJob extends RepositoryTask {
        @NotNull
        private final GitStep step;
        @NotNull
        private final ChangeKind change;

        GitJob(@NotNull RootedRepository repository, @NotNull ChangeKind change, @NotNull GitStep step) {
            super(repository);
            this.step = step;
            this.change = change;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment environment,
                                 @NotNull Output output, @NotNull OperationChangeListener listener,
                                 @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
            boolean success = false;
            try {
                step.run(environment, output.getMode(), options);
                success = true;
            } finally {
                listener.notifyChanged(source, change, success);
            }
            return null;
        }
    }

    /**
     * The repository-relative paths of the files selected in the context.
     */
    @NotNull
    static List<String> selectedPaths(@NotNull ActionContext context) {
        final List<String> paths = new ArrayList<>();
        for (CommitFileEntry entry : context.getFileSelection().getFiles()) {
            paths.add(entry.getFile().getPath().getUnrootedPath());
        }
        return paths;
    }

    /**
     * Schedules a git step for the repository in the window's file tree.
     */
    static void schedule(@NotNull RepoView view, @NotNull RootedRepository repository, @NotNull String title,
                         @NotNull ChangeKind change, @NotNull GitStep step) {
        view.getFileTree().schedule(new GitJob(repository, change, step), new TaskName(title));
    }

    /** The verbs that talk to a remote, run with the SSH and askpass set-up of remote commands. */
    private static final Set<String> REMOTE_VERBS = Set.of("fetch", "pull", "push");

    /**
     * Runs a git command in the repository's working tree; a failure carries git's error output.
     */
    static void runGit(@NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener,
                       @NotNull String verb, @NotNull List<String> args) throws OperationFailedException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = environment.getGitExecutableHolder().execute(verb, environment.getRepositoryPath(), null, out, err,
                new ByteArrayInputStream(new byte[0]), REMOTE_VERBS.contains(verb), null, null, listener, args.toArray(new String[0]));
        if (exitCode != 0) {
            throw new OperationFailedException("git " + verb + " failed.", err.toString(getCharset()));
        }
    }
}
