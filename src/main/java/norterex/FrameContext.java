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

    /**
     * The window a frame built on this context is shown in: the context's own window, unless the
     * context hosts several frames and opens a window for each (see {@link ApplicationWindow}).
     */
    @NotNull
    default Shell createFrameShell() {
        return getShell();
    }
}
