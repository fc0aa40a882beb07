package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the operation that opens a window, e.g. to run it in the background.
 */
public interface ViewConsumer {
    void accept(@NotNull AbstractContextOperation operation);
}
