package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a cancellation through code that may only throw unchecked exceptions.
 */
public class CancelledRuntime extends RuntimeException {

    public CancelledRuntime(@NotNull Throwable cause) {
        super(cause);
    }
}
