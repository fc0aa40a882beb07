/*
 * Shows the exception's message in an error dialog, or a generic text when it has none, using the
 * exception's key and title.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows why an input cannot be used and moves the focus to the editor concerned.
 */
public final class InputErrors {

    private InputErrors() {
    }

    public static void show(@NotNull EditorValidationException e, @NotNull DialogParent parent) {
        final String message = e.getMessage() != null ? e.getMessage() : "The input is invalid.";
        Dialogs.showError(e.getKey(), "Invalid Input", message, e.getTitle(), false, parent);
        // The editor may be an Editor, whose control is focused, or a bare Control; null, disposed
        // or other objects get no focus.
        final Object editor = e.getEditor();
        if (editor instanceof Editor) {
            final Control control = ((Editor) editor).getControl();
            if (control != null && !control.isDisposed()) {
                control.setFocus();
            }
        } else if (editor instanceof Control && !((Control) editor).isDisposed()) {
            ((Control) editor).setFocus();
        }
    }
}
