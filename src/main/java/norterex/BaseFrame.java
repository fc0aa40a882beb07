package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A frame of the application window that shows repositories. The window comes from the frame
 * context; the frame itself tells which repositories it shows and whether it is busy.
 */
public abstract class BaseFrame extends ToolView {
    @NotNull
    private final FrameContext context;
    @NotNull
    private final String id;
    /** The frame's window, asked of the context once. */
    @NotNull
    private final Shell shell;
    private boolean expanded;

    protected BaseFrame(@NotNull FrameContext context, @NotNull String id) {
        this.context = context;
        this.id = id;
        this.shell = context.createFrameShell();
    }

    /**
     * Shows the frame's content; a frame that is open already is brought to front.
     */
    public abstract void open();

    public abstract boolean isBusy();

    /**
     * Whether the frame shows repositories of the local file system.
     */
    public abstract boolean isLocal();

    @NotNull
    public abstract Set getRepositories();

    public abstract void addRepositories(@NotNull Set repositories, boolean select, boolean activate);

    @NotNull
    public abstract ContentState getContentState();

    @NotNull
    public final String getId() {
        return id;
    }

    @NotNull
    public final Shell getShell() {
        return shell;
    }

    /** The frame's window while it is open, else the context's. */
    @NotNull
    public DialogParent getDialogParent() {
        return () -> !shell.isDisposed() ? shell : context.getDialogParent().getShell();
    }

    /**
     * Brings the window of the frame to the front, restoring it when minimized.
     */
    public void activate() {
        final Shell shell = getShell();
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.forceActive();
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /** Closes the frame's window, once its view has confirmed the close (or exit). */
    protected final void setExpandedState(boolean expanded) {
        this.expanded = expanded;
        shell.dispose();
    }
}
