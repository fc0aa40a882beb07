package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider's REST API answered a request with an error.
 */
public class RemoteApiException extends RuntimeException {

    private final int statusCode;

    public RemoteApiException(int statusCode, @NotNull String message) {
        super(message);
        this.statusCode = statusCode;
    }

    /**
     * The HTTP status code of the answer.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
