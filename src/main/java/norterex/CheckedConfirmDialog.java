package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Confirmation dialog with one extra checkbox; the task runs when confirmed and can read the
 * checkbox through isChecked.
 */
final class CheckedConfirmDialog extends ConfirmDialog {

    CheckedConfirmDialog(DialogType type, String key, String title, String message, String detail, String checkboxLabel,
                         String confirmLabel, String cancelLabel, boolean checked, DialogParent parent) {
        super(type, key, title, message, detail, confirmLabel, cancelLabel, false, parent);
        addCheckbox(checkboxLabel, checked);
    }

    /**
     * Opens the dialog; the task runs only when the confirm button is pressed.
     */
    public void show(@NotNull Task task) {
        open(task);
    }

    /**
     * The checkbox state when the dialog was closed, the initial state before.
     */
    public boolean isChecked() {
        return isCheckboxSelected();
    }
}
