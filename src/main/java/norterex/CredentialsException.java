package norterex;

import java.io.IOException;

/**
 * Credentials for a request could not be supplied.
 */
public class CredentialsException extends IOException {
    public CredentialsException() {
        super("No credentials available");
    }

    public CredentialsException(String message) {
        super(message);
    }
}
