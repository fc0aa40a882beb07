package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the editors of dialogs.
 */
final class EditorUtils {
    private EditorUtils() {
    }

    /** Puts the item into the target, unless the dialog was closed meanwhile. */
    static void apply(@NotNull ProgressTarget target, @NotNull Item item, @NotNull DialogParent dialog) {
        final Shell shell = dialog.getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        target.accept(item);
    }
}
