package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bug tracker link definition that cannot be used, e.g. because one of its patterns is invalid.
 */
public class ExpansionException extends Exception {
    public ExpansionException(@NotNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
