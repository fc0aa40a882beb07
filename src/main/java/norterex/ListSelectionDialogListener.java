package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selection listener of the item list of a {@link ListSelectionDialog}. The list only shows the
 * items the dialog is about, so selecting them changes nothing.
 */
final class ListSelectionDialogListener implements Runnable {

    private final ListSelectionDialog dialog;
    private final String hint;

    ListSelectionDialogListener(@NotNull ListSelectionDialog dialog, @NotNull String hint) {
        this.dialog = dialog;
        this.hint = hint;
    }

    @Override
    public void run() {
        // The selection carries no meaning for the dialog; the buttons decide alone.
    }
}
