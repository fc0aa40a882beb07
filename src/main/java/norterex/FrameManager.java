package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * What the application's frames (its top-level windows) are built with.
 */
public final class FrameManager {
    static final FrameManager INSTANCE = new FrameManager();

    private FrameManager() {
    }

    /**
     * The dialog parent of a frame: its shell, as long as that is not disposed.
     */
    @NotNull
    public DialogParent createDialogParent(@NotNull Shell shell) {
        return () -> shell.isDisposed() ? null : shell;
    }

    /**
     * Called on the UI thread before a frame opens: the shared resources (fonts, images) of the
     * display are created, so the frame paints with them.
     */
    public void prepareOpen() {
        ResourceManager.assertUiThread();
        ResourceManager.ensureInitialized();
    }
}
