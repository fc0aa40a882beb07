package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One of the regular expressions of a bug tracker link definition does not compile.
 */
public final class RemoteFormatException extends ExpansionException {
    public RemoteFormatException(@NotNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
