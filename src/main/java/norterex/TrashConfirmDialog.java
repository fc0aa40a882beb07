package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Confirms a delete, with a checkbox to move the items to the trash instead of deleting them.
 */
public final class TrashConfirmDialog extends ConfirmDialog {
    public TrashConfirmDialog(String key, String title, String message, String detail, String trashLabel, String okLabel,
                              boolean trashSelected, boolean destructive, DialogParent parent) {
        super(key, title, message, detail, okLabel, destructive, parent);
        addCheckbox(trashLabel, trashSelected);
    }

    /** Opens the dialog; once confirmed the handler moves to the trash or deletes, as checked. */
    public void open(@NotNull TrashChoiceHandler handler) {
        open((DialogResultHandler) option -> {
            if (option != OK) {
                return;
            }
            if (isCheckboxSelected()) {
                handler.onMoveToTrash();
            } else {
                handler.onDelete();
            }
        });
    }
}
