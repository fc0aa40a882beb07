package norterex;

/**
 * The repository's HEAD moved since an operation was planned, so the operation would work on the
 * wrong commits.
 */
public class HeadChangedException extends OperationFailedException {

    public HeadChangedException() {
        super("The repository has changed in the meantime.", "Refresh the view and invoke the operation again.");
    }
}
