package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A server answered a request with an error status.
 */
public class HttpStatusException extends IOException {

    private final int statusCode;

    public HttpStatusException(int statusCode, @NotNull String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
