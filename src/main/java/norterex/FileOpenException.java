/*
 * Signals that a file cannot be opened as text and carries a Reason; the exception message is that
 * reason's description, so callers can show getMessage or branch on getReason.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file cannot be opened as text.
 */
public final class FileOpenException extends Exception {

    /**
     * Why a file cannot be opened as text.
     */
    public enum Reason {
        BINARY("The file contains binary data."),
        TOO_LARGE("The file is too large."),
        NOT_READABLE("The file cannot be read.");

        @NotNull
        private final String description;

        Reason(@NotNull String description) {
            this.description = description;
        }

        /**
         * The description doubles as the exception message, because the constructor passes
         * toString to super.
         */
        @Override
        public String toString() {
            return description;
        }
    }

    @NotNull
    private final Reason reason;

    public FileOpenException(@NotNull Reason reason) {
        super(reason.toString());
        this.reason = reason;
    }

    @NotNull
    public Reason getReason() {
        return reason;
    }
}
