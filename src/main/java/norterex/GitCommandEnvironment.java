package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The context of Git executables created outside of any window, e.g. for command-line options.
 */
public final class GitCommandEnvironment implements BackgroundContext {
    public static final GitCommandEnvironment INSTANCE = new GitCommandEnvironment();

    private GitCommandEnvironment() {
    }

    /**
     * Without a window there is no job queue, so each task gets its own background thread.
     */
    @Override
    public void execute(@NotNull Runnable task) {
        final Thread thread = new Thread(task, "Git command");
        thread.setDaemon(true);
        thread.start();
    }
}
