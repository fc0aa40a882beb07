package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The version of a tool executable could not be found out.
 */
public class VersionException extends OperationFailedException {

    public VersionException(@NotNull String message) {
        super(message);
    }

    public VersionException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
