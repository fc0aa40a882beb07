package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A command run on a repository failed; the details hold what the command reported.
 */
public class CommandException extends OperationFailedException {

    public CommandException(@Nullable String message, @Nullable String details) {
        super(message, details);
    }
}
