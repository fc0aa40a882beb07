package norterex;

/**
 * A failure of a version control command; unchecked like the OperationFailedException it extends.
 */
public class VcsException extends OperationFailedException {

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
