package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Queues the work of a repository window: operations and commands run one after the other in the
 * background, each shown under its task name while it runs.
 */
public interface OperationHostBase {

    void scheduleTask(@NotNull QueuedTask task);

    /**
     * Queues the operation, shown under the given name.
     */
    void schedule(@NotNull Operation operation, @NotNull TaskName name);

    default void scheduleNamed(@NotNull Operation operation, @NotNull TaskName name) {
        schedule(operation, name);
    }

    default void scheduleOperation(@NotNull Operation operation, @NotNull TaskName name) {
        schedule(operation, name);
    }

    default void submit(@NotNull Operation operation, @NotNull TaskName name) {
        schedule(operation, name);
    }

    void scheduleCommand(@NotNull ArgumentCommand command);

    default void schedule(@NotNull ArgumentCommand command) {
        scheduleCommand(command);
    }

    default void submit(@NotNull ArgumentCommand command) {
        scheduleCommand(command);
    }

    /**
     * Queues the command, shown under the given name.
     */
    void execute(@NotNull Command command, @NotNull TaskName name);

    /**
     * Queues the command, shown with the descriptor's title and cancelled through its flag.
     */
    void run(@NotNull Command command, @NotNull CommandDescriptor descriptor);
}
