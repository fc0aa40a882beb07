package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Queues work to run in the background, one after another.
 */
public interface Scheduler {

    void schedule(@NotNull Runnable task);

    void schedule(@NotNull Job job);
}
