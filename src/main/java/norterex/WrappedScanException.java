package norterex;

/**
 * A window of a kind the repository could not be opened in.
 */
public final class WrappedScanException extends RuntimeException {
    public WrappedScanException() {
        super("Unexpected window kind.");
    }
}
