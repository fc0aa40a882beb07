package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thrown when an operation stops early, because it was cancelled or because the credentials it
 * needs were not given.
 */
public class MissingCredentialsException extends Exception {

    public MissingCredentialsException() {
        super("Operation cancelled.");
    }

    /**
     * Throws when the monitor reports that the operation was cancelled.
     */
    public static void checkCancelled(@NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        if (monitor.isCancelled()) {
            throw new MissingCredentialsException();
        }
    }

    public static void check(@NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        checkCancelled(monitor);
    }

    public static void throwIfCancelled(@NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        checkCancelled(monitor);
    }
}
