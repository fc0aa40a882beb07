package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a background job runs with: the runner of its UI work, its options and progress monitor,
 * and the settings of the repository view it was started from.
 */
public final class JobContext {

    @NotNull
    private final TaskRunner taskRunner;
    @NotNull
    private final ProgressDisplay options;
    @NotNull
    private final ProgressMonitor monitor;
    @NotNull
    private final RepoSettings settings;

    public JobContext(@NotNull TaskRunner taskRunner, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor,
                      @NotNull RepoSettings settings) {
        this.taskRunner = taskRunner;
        this.options = options;
        this.monitor = monitor;
        this.settings = settings;
    }

    @NotNull
    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    @NotNull
    public ProgressDisplay getOptions() {
        return options;
    }

    @NotNull
    public ProgressMonitor getMonitor() {
        return monitor;
    }

    @NotNull
    public RepoSettings getSettings() {
        return settings;
    }
}
