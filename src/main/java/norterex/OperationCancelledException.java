package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The user cancelled a running operation; thrown from the point where the cancellation is
 * noticed.
 */
public class OperationCancelledException extends RuntimeException {

    public OperationCancelledException() {
        super("Operation cancelled.");
    }

    public OperationCancelledException(@Nullable String message) {
        super(message);
    }
}
