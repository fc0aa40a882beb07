package norterex;

/**
 * The user cancelled an operation while it reported its progress.
 */
public class ProgressCancelledException extends RuntimeException {

    public ProgressCancelledException() {
        super("The operation has been cancelled.");
    }
}
