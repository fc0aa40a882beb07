/*
 * Forwards failed operations and rejected input to ErrorHandler, which decides how they are shown;
 * the class has no state and cannot be instantiated.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Error dialogs for failed operations and rejected input.
 */
public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    public static void show(@NotNull OperationFailedException exception, boolean expandDetails, @Nullable DialogParent parent) {
        ErrorHandler.show(exception, expandDetails, parent);
    }

    /**
     * Another name for the show overload above, with the same arguments and the same result.
     */
    public static void showError(@NotNull OperationFailedException exception, boolean expandDetails, @Nullable DialogParent parent) {
        show(exception, expandDetails, parent);
    }

    public static void show(@NotNull ValidationException error, @Nullable DialogParent parent) {
        ErrorHandler.show(error, parent);
    }
}
