package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git-Flow operation cannot go on in the current state; the details tell the user what to do.
 */
public class FlowException extends OperationFailedException {

    public FlowException(@NotNull String message, @Nullable String details) {
        super(message, details);
    }
}
