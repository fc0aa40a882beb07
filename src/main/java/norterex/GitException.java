package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A Git failure that was cancelled or already reported to the user; callers only log it instead of
 * showing its message again.
 */
public class GitException extends OperationFailedException {

    public GitException() {
    }

    public GitException(@Nullable String message) {
        super(message);
    }

    public GitException(@Nullable Throwable cause) {
        super(cause);
    }
}
