package norterex;

/**
 * The stored secret of an account could not be unlocked, e.g. because the master password was not
 * entered.
 */
public final class SecretUnavailableException extends HostingException {
    public SecretUnavailableException() {
        super("The stored password could not be accessed.");
    }
}
