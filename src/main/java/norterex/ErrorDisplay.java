package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a failed validation of user input as error dialog.
 */
public final class ErrorDisplay {

    private ErrorDisplay() {
    }

    public static void show(@NotNull ValidationException e, @NotNull DialogParent parent) {
        final String message = e.getMessage();
        Dialogs.showError(null, "Invalid Settings", message != null ? message : "The settings are not valid.", null, false, parent);
    }
}
