package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a single task for {@link QueuedRefreshManager}.
 *
 * Multiple instances of this class will be merged if possible.
 */
public abstract class QueuedRefreshTask {
    /**
     * A unit of refresh work for one model node; tasks are queued by priority and may be merged.
     */
    @NotNull
    private final RefreshableRepositoryModel repository;
    @NotNull
    private final Collection paths;
    private final boolean priority;

    /**
     * Executes this task.
     *
     * @param beforeStart Is called when task got active.
     *
     * @throws OperationFailedException
     */
    public abstract void execute(@NotNull Runnable beforeStart);

    /**
     * Cancels this task.
     */
    public abstract void cancel();

    /**
     * Merges the given other task into this one.
     *
     * @return Merged result or null if not merged (in this case, the given
     * {@code nextTask} will be executed too).
     */
    public abstract QueuedRefreshTask mergeWith(QueuedRefreshTask nextTask);

    protected QueuedRefreshTask(@NotNull RefreshableRepositoryModel repository, Collection paths, boolean priority) {
        if (repository == null) {
            throwNullViolation(0);
        }

        this.repository = repository;
        // A defensive copy, so changes the caller makes later don't affect the task. A null
        // collection throws NullPointerException here.
        this.paths = new ArrayList(paths);
        this.priority = priority;
    }

    public final RefreshableRepositoryModel getRepository() {
        return repository;
    }

    public final Collection getPaths() {
        // A read-only view of the copy.
        return Collections.unmodifiableCollection(paths);
    }

    public final boolean isPriority() {
        return priority;
    }

    private static void throwNullViolation(final int index) {
        final String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
