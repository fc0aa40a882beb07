package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window that dialogs are opened for: they become modal to its shell.
 */
public interface DialogParent {

    /** The window's shell, null when the window has none (any more). */
    @Nullable
    Shell getShell();

    /** Whether the window is still there to open dialogs for. */
    default boolean isAvailable() {
        final Shell shell = getShell();
        return shell != null && !shell.isDisposed();
    }

    /** The display of the window, or the default display when it has no shell. */
    @NotNull
    default Display getDisplay() {
        final Shell shell = getShell();
        return shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getDefault();
    }
}
