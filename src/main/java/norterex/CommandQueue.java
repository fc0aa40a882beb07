package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Queue of background commands on a window's repositories: named operations, and work whose
 * result is run afterwards on the UI thread.
 */
public interface CommandQueue extends OperationQueue {

    /** Queues the operation; the name is shown while it runs. */
    default void submit(@NotNull Operation operation, @NotNull TaskName name) {
        enqueue(operation, name);
    }

    /** Queues the work; its result, if any, runs on the UI thread once it is done. */
    default void runInBackground(@NotNull BackgroundWork work) {
        enqueue((factory, output, listener, monitor) -> work.run(factory, output, monitor, listener));
    }

    /**
     * Work that opens the repositories it needs through the factory.
     */
    @FunctionalInterface
    interface BackgroundWork {
        @Nullable
        Result run(@NotNull ClientEnvironmentFactory factory, @NotNull Output output, @NotNull ProgressMonitor monitor,
                   @NotNull CommandListener listener) throws OperationFailedException;
    }
}
