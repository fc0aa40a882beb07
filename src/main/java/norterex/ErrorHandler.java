package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows errors to the user.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void show(@NotNull GitException2 exception, boolean expandDetails, @Nullable DialogParent parent) {
        ErrorReporter.report(exception, expandDetails, parent);
    }

    /**
     * Shows the input error and puts the focus back into the editor that holds the bad input.
     */
    public static void show(@NotNull ValidationError error, @Nullable DialogParent parent) {
        Dialogs.showError(error.getKey(), "Invalid Input", error.getMessage(), error.getDetail(), false, parent);
        error.getEditor().getControl().setFocus();
    }
}
