package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The working tree or index has uncommitted changes, so the operation does not start.
 */
public class DirtyStateException extends OperationFailedException {

    public DirtyStateException(@NotNull String message) {
        super(message);
    }
}
