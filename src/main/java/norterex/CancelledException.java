package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The user cancelled the operation; it is logged, not reported as a failure.
 */
public class CancelledException extends GitException {

    public CancelledException() {
        super("Operation cancelled.");
    }

    public CancelledException(@Nullable Throwable cause) {
        super(cause);
    }

    /** Throws if the token has been cancelled. */
    public static void throwIfCancelled(@Nullable CancelToken token) throws CancelledException {
        if (token != null && token.isCancelled()) {
            throw new CancelledException();
        }
    }
}
