package norterex;

/**
 * A Subversion request failed for a network reason that may pass; the fetch can be retried.
 */
public class TemporaryNetworkException extends GitSvnException {

    public TemporaryNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
