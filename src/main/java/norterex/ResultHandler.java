package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Handles the result of a background operation, on the UI thread.
 */
@FunctionalInterface
public interface ResultHandler {

    void handle(@Nullable Object result);
}
