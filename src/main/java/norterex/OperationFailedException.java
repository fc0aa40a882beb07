package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Failure of a Git operation, with an optional detail text shown below the message.
 */
public class OperationFailedException extends RuntimeException {

    @Nullable
    private final String details;
    private boolean recoverable;
    private boolean networkError;

    public OperationFailedException() {
        this.details = null;
    }

    public OperationFailedException(@Nullable String message) {
        super(message);
        this.details = null;
    }

    public OperationFailedException(@Nullable String message, @Nullable String details) {
        super(message);
        this.details = details;
    }

    public OperationFailedException(@Nullable Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.details = null;
    }

    public OperationFailedException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.details = null;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    /**
     * Marks the failure as one the user can recover from, e.g. by merging first and retrying.
     */
    public OperationFailedException asRecoverable() {
        recoverable = true;
        return this;
    }

    public boolean isRecoverable() {
        return recoverable;
    }

    /**
     * Marks the failure as caused by the network, e.g. a connection that broke.
     */
    public OperationFailedException asNetworkError() {
        networkError = true;
        return this;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    /**
     * Whether the details carry their own terminal colours (ANSI escapes), so the output shows them
     * as markup rather than as plain error lines.
     */
    public boolean isRelevant() {
        return details != null && details.contains("\u001b[");
    }
}
