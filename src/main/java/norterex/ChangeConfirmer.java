package norterex;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user to confirm a change of settings before it is applied, unless the user chose not to
 * be asked.
 */
public final class ChangeConfirmer {
    @NotNull
    private final BooleanSupplier askFirst;
    @Nullable
    private final Shell shell;

    /**
     * @param askFirst tells whether the user wants to be asked
     */
    public ChangeConfirmer(@NotNull BooleanSupplier askFirst, @Nullable Shell shell) {
        this.askFirst = askFirst;
        this.shell = shell;
    }

    /**
     * True when the change may be applied: the user confirmed it, or does not want to be asked.
     */
    public boolean confirm(@NotNull String title, @NotNull String message) {
        if (!askFirst.getAsBoolean() || shell == null || shell.isDisposed()) {
            return true;
        }
        final MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
        box.setText(title);
        box.setMessage(message);
        return box.open() == SWT.OK;
    }
}
