package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logs an error and shows it to the user. Git errors show their message; any other exception
 * also shows its stack trace as details. A cancelled operation is only logged.
 */
public final class ErrorReporter {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.error");

    private ErrorReporter() {
    }

    public static void report(@NotNull Throwable error) {
        report(error, false, Dialogs.getInstance().getParent());
    }

    public static void report(@NotNull Throwable error, @Nullable DialogParent parent) {
        report(error, false, parent);
    }

    /** A user input error is shown as one, on its field, and not logged. */
    public static void report(@NotNull ValidationException error, @Nullable DialogParent parent) {
        ErrorHandler.show(error, parent);
    }

    public static void report(@NotNull Throwable error, boolean expandDetails, @Nullable DialogParent parent) {
        if (error instanceof CancelledException) {
            LOG.info("Operation cancelled.");
            return;
        }
        final boolean gitError = error instanceof OperationFailedException;
        if (gitError) {
            LOG.warn(String.valueOf(error.getMessage()));
        } else {
            LOG.error("Unexpected error", error);
        }
        final String message = error.getMessage() != null ? error.getMessage() : error.getClass().getName();
        final String details = gitError ? ((OperationFailedException) error).getDetails() : stackTraceOf(error);
        ResourceManager.runAsync(() -> Dialogs.showError(null, "Error", message, details, expandDetails, parent));
    }

    @NotNull
    private static String stackTraceOf(@NotNull Throwable error) {
        final StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
