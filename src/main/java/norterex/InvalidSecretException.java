package norterex;

/**
 * The stored secret of an account cannot be used with the given client certificate.
 */
public class InvalidSecretException extends HostingException {

    public InvalidSecretException() {
        super("The stored password cannot be unlocked.");
    }
}
