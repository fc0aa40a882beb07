package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository window's file tree: the host and queue its actions run their operations on.
 */
public interface FileTree extends WindowOperationHost, CommandQueue {
    /**
     * Runs background work; the result it returns is run on the UI thread afterwards.
     */
    void runTask(@NotNull ExecuteCallback callback);

    /**
     * Runs background work for the named task; the host runs it like its other background work.
     */
    default void run(@NotNull ExecuteCallback callback, @NotNull TaskName name) {
        runTask(callback);
    }

    /**
     * The window's queue and its operation host are one: operations handed to either are
     * scheduled.
     */
    @Override
    default void enqueue(@NotNull Operation operation, @NotNull TaskName name) {
        schedule(operation, name);
    }

    @Override
    default void submit(@NotNull Operation operation, @NotNull TaskName name) {
        schedule(operation, name);
    }

    default void execute(@NotNull Operation operation, @NotNull TaskName name) {
        schedule(operation, name);
    }
}
