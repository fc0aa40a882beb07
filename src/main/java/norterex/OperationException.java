package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An operation failed; the message and details are shown to the user.
 */
public class OperationException extends OperationFailedException {

    public OperationException(@Nullable String message, @Nullable String details) {
        super(message, details);
    }
}
