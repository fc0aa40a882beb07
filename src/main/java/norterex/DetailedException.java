package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An internal error whose message may carry details, e.g. the state that broke an assumption.
 */
public class DetailedException extends RuntimeException {

    public DetailedException(@NotNull String message) {
        super(message);
    }

    /** The details follow the message on a line of their own. */
    public DetailedException(@NotNull String message, @Nullable String details) {
        super(message + "\n" + details);
    }

    public DetailedException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
