package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Queue of background operations on a window's repositories.
 */
public interface OperationQueue {

    /**
     * Queues the operation; the name is shown while it runs.
     */
    void enqueue(@NotNull Operation operation, @NotNull TaskName name);

    /**
     * Queues a step that opens what it needs through the client environment factory.
     */
    void enqueue(@NotNull Step step);

    /**
     * A short piece of work queued without a name of its own.
     */
    @FunctionalInterface
    interface Step {
        @Nullable
        Result run(@NotNull ClientEnvironmentFactory clientFactory, @NotNull Output output, @NotNull CommandListener listener,
                   @NotNull ProgressMonitor monitor) throws OperationFailedException;
    }
}
