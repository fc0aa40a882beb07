package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked exception for states that must not happen, or that carries a checked cause through
 * code that cannot declare it.
 */
public class WrappedException extends RuntimeException {
    public WrappedException() {
        super();
    }

    public WrappedException(@Nullable String message) {
        super(message);
    }

    public WrappedException(@Nullable Throwable cause) {
        super(cause);
    }

    public WrappedException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
