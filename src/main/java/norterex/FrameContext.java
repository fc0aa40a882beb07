package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window that hosts frames, and the parent for their dialogs.
 */
public interface FrameContext {
    @NotNull
    Shell getShell();

    @NotNull
    DialogParent getDialogParent();
}
