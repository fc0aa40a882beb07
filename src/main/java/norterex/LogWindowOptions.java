package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a log window is opened: where its work runs, the commit options, the progress monitor and
 * the repository settings of its dialogs.
 */
public final class LogWindowOptions {
    @NotNull
    private final BackgroundContext executor;
    @NotNull
    private final ProgressDisplay commitOptions;
    @NotNull
    private final ProgressMonitor monitor;
    @NotNull
    private final RepoSettings settings;

    public LogWindowOptions(@NotNull BackgroundContext executor, @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor, @NotNull RepoSettings settings) {
        this.executor = executor;
        this.commitOptions = commitOptions;
        this.monitor = monitor;
        this.settings = settings;
    }

    @NotNull
    public BackgroundContext getExecutor() {
        return executor;
    }

    @NotNull
    public ProgressDisplay getCommitOptions() {
        return commitOptions;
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
