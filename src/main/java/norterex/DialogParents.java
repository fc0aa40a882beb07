package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the windows behind dialog parents.
 */
public final class DialogParents {

    private DialogParents() {
    }

    /**
     * Brings the parent's window to the front, restoring it when minimized.
     */
    public static void activate(@NotNull DialogParent parent) {
        Shell shell = parent.getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        shell.setMinimized(false);
        shell.forceActive();
    }
}
