package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs operations while showing their progress to the user.
 */
public interface ProgressDialog {

    /**
     * Runs the operation in the background, shown under the given name.
     */
    void run(@NotNull Operation operation, @NotNull TaskName name);
}
