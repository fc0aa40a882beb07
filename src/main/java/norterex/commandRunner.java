package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the actions a log opener hands over, e.g. opening a submodule.
 */
public interface commandRunner {
    void run(@NotNull Runnable action);
}
