/*
 * Forwards clone failures to the general error reporter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports a failed clone to the user.
 */
final class CloneErrors {

    private CloneErrors() {
    }

    static void report(@NotNull OperationFailedException error, boolean expandDetails, @Nullable DialogParent parent) {
        // The arguments are passed on unchanged.
        ErrorReporter.report(error, expandDetails, parent);
    }
}
