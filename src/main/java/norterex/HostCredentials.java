package norterex;

/**
 * User name and password for a Git remote of a hosting provider account.
 */
public interface HostCredentials {
    String getUsername();

    String getPassword();

    /** Called with the outcome of a login with these credentials. */
    void verify(boolean accept) throws OperationFailedException;
}
