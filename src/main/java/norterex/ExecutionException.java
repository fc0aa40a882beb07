package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A Git command ran but ended with an error, for example because of conflicts.
 */
public class ExecutionException extends OperationFailedException {

    public ExecutionException(@Nullable String message) {
        super(message);
    }
}
