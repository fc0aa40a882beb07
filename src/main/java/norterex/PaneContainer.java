package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What holds the panes of a window: it shows one pane alone (maximized) or all of them, and
 * closes panes.
 */
public abstract class PaneContainer {

    /** Told when the user closes a pane. */
    public interface CloseListener {
        void paneClosed(@NotNull Pane pane);
    }

    /** The id of the pane shown alone, null when all panes are shown. */
    @Nullable
    protected String maximizedPane;
    @Nullable
    protected CloseListener closeListener;

    /** A pane's tab was selected. */
    public abstract void paneSelected();

    /** Shows the pane of the id alone, or all panes for null. */
    public abstract void setMaximizedPane(@Nullable String paneId);

    public abstract void closePane(@NotNull String paneId);
}
