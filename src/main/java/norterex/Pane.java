package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A part of a window shown under a title, e.g. on the tab of a folder: it builds its content and an
 * optional side control (a tool bar shown beside the title), and tells its listeners when it is
 * selected or the text of its tab changes.
 */
public abstract class Pane {
    /** The mark a pane's tab shows while a message about it is open. */
    private static final String MESSAGE_MARK = " !";

    @NotNull
    private final String id;
    @NotNull
    private String title;
    private final List<PaneListener> listeners = new CopyOnWriteArrayList<>();
    private boolean messageShown;
    private boolean selected;

    protected Pane(@NotNull String id, @NotNull String title) {
        this.id = id;
        this.title = title;
    }

    /** Creates the pane's content under the parent; it is created before the side control. */
    @NotNull
    protected abstract Control buildControl(@NotNull Composite parent);

    /** Creates the control shown beside the title, e.g. a tool bar; null for none. */
    @Nullable
    protected Control createControl(@NotNull Composite parent) {
        return null;
    }

    /** Registers the pane's focusable controls; called once its controls exist. */
    protected void registerFocus() {
    }

    /** Gives the focus to the pane's control. */
    protected void setInitialFocus(@NotNull Control defaultControl) {
        defaultControl.setFocus();
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @NotNull
    public final String getTitle() {
        return title;
    }

    public final void setTitle(@NotNull String title) {
        if (this.title.equals(title)) {
            return;
        }
        this.title = title;
        fireInfoChanged();
    }

    /** A compact pane shows no title on its tab. */
    public boolean isCompact() {
        return false;
    }

    public boolean isCloseable() {
        return true;
    }

    public boolean isMaximizable() {
        return false;
    }

    /** Whether the pane may be selected when its window selects a pane by itself. */
    public boolean isAutoSelectable() {
        return true;
    }

    /** The text of the pane's tab: its title, marked while a message about it is shown. */
    @NotNull
    public final String getInfo() {
        return messageShown ? title + MESSAGE_MARK : title;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setActive(boolean active) {
        if (selected == active) {
            return;
        }
        selected = active;
        for (PaneListener listener : listeners) {
            listener.selectionChanged();
        }
    }

    /** Marks the pane while a message about it is shown. */
    public final void prepareMessage() {
        setMessageShown(true);
    }

    /** Removes the mark of {@link #prepareMessage()}. */
    public final void hideMessage() {
        setMessageShown(false);
    }

    public final void addListener(@NotNull PaneListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(@NotNull PaneListener listener) {
        listeners.remove(listener);
    }

    private void setMessageShown(boolean shown) {
        if (messageShown == shown) {
            return;
        }
        messageShown = shown;
        fireInfoChanged();
    }

    private void fireInfoChanged() {
        for (PaneListener listener : listeners) {
            listener.infoChanged();
        }
    }

    @Override
    public String toString() {
        return id;
    }
}
