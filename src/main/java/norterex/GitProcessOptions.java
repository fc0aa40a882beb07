package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.miratra.q.io.ProcessEnvironment;
import com.miratra.q.io.ProcessObserver;
import com.miratra.q.io.RunningProcess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How one Git process is set up and watched: its environment and -c config values, its
 * progress, and how it ended.
 */
public interface GitProcessOptions extends ProcessObserver {

    void applyTo(@NotNull Map<String, String> environment);

    /**
     * Config values passed to Git as -c options.
     */
    void collectConfig(@NotNull Map<String, Object> config);

    @NotNull
    default ProgressMonitor wrapMonitor(@NotNull ProgressMonitor monitor) {
        return monitor;
    }

    @Override
    default void processStarted(@NotNull List command, @Nullable Path executionDir, @NotNull RunningProcess process) {
    }

    @Override
    default void onActivity() {
    }

    /**
     * True when the options themselves stopped the process, e.g. because it hung.
     */
    default boolean isCancelled() {
        return false;
    }

    /**
     * Told once when the process has ended, also when it failed.
     */
    default void finish(@NotNull ExecutionStatus status) {
    }

    /** Hook before a Git command is started. */
    default void prepareCommand(@NotNull GitCommand job) {
    }

    /** Hook to change the command that cleans up after a process. */
    default void adjustCleanupCommand(@NotNull List<String> cleanupCommand, Path workingDir, @NotNull ProcessEnvironment env) {
    }

    default boolean isInteractive() {
        return false;
    }

    default void dispose() {
    }
}
