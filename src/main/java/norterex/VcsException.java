package norterex;

/**
 * A failure of a version control command.
 */
public class VcsException extends Exception {

    public VcsException(String message) {
        super(message);
    }

    public VcsException(String message, Throwable cause) {
        super(message, cause);
    }

    public VcsException(Throwable cause) {
        super(cause);
    }
}
