package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a part of a dialog ask the dialog to check its input again.
 */
public final class DialogCallbacks {
    @NotNull
    private final AbstractDialog dialog;

    public DialogCallbacks(@NotNull AbstractDialog dialog) {
        this.dialog = dialog;
    }

    /** Checks the dialog's input again, which updates its message and OK button. */
    public void inputChanged() {
        dialog.revalidate();
    }
}
