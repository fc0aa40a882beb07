package norterex;

import java.io.IOException;

/**
 * The server answered with error messages; keeps the HTTP response code.
 */
public class ResponseException extends IOException {
    private final int responseCode;

    public ResponseException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
