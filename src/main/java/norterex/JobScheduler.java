package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Runs jobs in the background, one at a time, each with a monitor that tells when it is
 * cancelled.
 */
public interface JobScheduler {
    void schedule(@NotNull String title, @NotNull Consumer<ProgressMonitor> job);
}
