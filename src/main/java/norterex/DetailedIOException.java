package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An I/O failure with a detail text that tells the user what to do.
 */
public class DetailedIOException extends IOException {

    @Nullable
    private final String details;

    public DetailedIOException(@NotNull String message, @Nullable String details) {
        super(message);
        this.details = details;
    }

    public DetailedIOException(@NotNull String message, @Nullable String details, @Nullable Throwable cause) {
        super(message, cause);
        this.details = details;
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}
