package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The operation host a log opener runs its work on, e.g. opening a submodule.
 */
public interface commandRunner extends Scheduler {
    default void run(@NotNull AbstractJob operation) {
        schedule(operation);
    }
}
