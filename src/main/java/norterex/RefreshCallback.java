package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The dialog that a background refresh reports back to; the result is dropped once the dialog's
 * shell is gone.
 */
public final class RefreshCallback {

    @NotNull
    private final AbstractLogChooser dialog;

    public RefreshCallback(@NotNull AbstractLogChooser dialog) {
        this.dialog = dialog;
    }

    @NotNull
    public AbstractLogChooser getDialog() {
        return dialog;
    }

    public boolean isDisposed() {
        return dialog.getShell() == null || dialog.getShell().isDisposed();
    }
}
