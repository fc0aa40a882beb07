package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A failure after which an operation cannot go on, and retrying it makes no sense.
 */
public class FatalError extends Error {
    public FatalError(@Nullable String message) {
        super(message);
    }

    public FatalError(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
