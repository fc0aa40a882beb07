package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Scheduling entry point for operations and commands; callers can check isBusy first.
 */
public interface OperationHost extends OperationHostBase {
  void schedule(@NotNull AbstractJob operation);

  /** Queues the operation, as schedule. */
  default void add(@NotNull AbstractJob operation) {
    schedule(operation);
  }

  void scheduleCommand(@NotNull ArgumentCommand command);

  void refreshModels(@NotNull Command command, @NotNull RefreshOptions parameters);

  boolean isBusy();

  /**
   * Queues the operation, shown under the given name (an Operation has a Command's shape).
   */
  default void execute(@NotNull Operation operation, @NotNull TaskName name) {
    schedule(operation, name);
  }

  default void run(@NotNull Operation operation, @NotNull TaskName name) {
    schedule(operation, name);
  }

  /**
   * Queues an operation that carries no title: like a command run without a title, its task is
   * hidden and unnamed.
   */
  default void schedule(@NotNull Operation operation) {
    schedule(operation, new TaskName("").setHidden(true));
  }
  
}
