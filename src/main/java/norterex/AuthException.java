package norterex;

/**
 * Authentication was not completed, typically because the user cancelled entering credentials.
 */
public class AuthException extends CredentialsException {
    public AuthException() {
        super("Authentication cancelled");
    }

    public AuthException(String message) {
        super(message);
    }
}
