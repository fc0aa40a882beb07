package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows errors to the user.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void show(@NotNull OperationFailedException exception, boolean expandDetails, @Nullable DialogParent parent) {
        ErrorReporter.report(exception, expandDetails, parent);
    }

    /**
     * Shows the input error and puts the focus back into the editor that holds the bad input.
     */
    public static void show(@NotNull ValidationException error, @Nullable DialogParent parent) {
        Dialogs.showError(error.getKey(), "Invalid Input", error.getMessage(), error.getDetails(), false, parent);
        if (error.getControl() != null && !error.getControl().isDisposed()) {
            error.getControl().setFocus();
        }
    }
}
