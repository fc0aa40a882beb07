package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * A hosting API request answered with an error status.
 */
public class ApiException extends IOException {
    private final int statusCode;

    public ApiException(@Nullable String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
