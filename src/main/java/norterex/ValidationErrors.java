package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports input that did not pass validation.
 */
final class ValidationErrors {

    private ValidationErrors() {
    }

    /**
     * Shows the problem as an error dialog and moves the focus to the control it is about.
     */
    static void show(@NotNull ValidationException e, @Nullable DialogParent parent) {
        String message = e.getMessage() != null ? e.getMessage() : "The input is not valid.";
        Dialogs.showError(e.getKey(), "Invalid input", message, e.getDetails(), false, parent);
        Control control = e.getControl();
        if (control != null && !control.isDisposed()) {
            control.setFocus();
        }
    }
}
