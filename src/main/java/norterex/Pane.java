package norterex;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A part of a window shown under a title, e.g. on the tab of a folder: it creates its control and
 * an optional side control (a tool bar shown beside the title), and it tells its listeners when it
 * is selected or its info changes.
 */
public abstract class Pane {
    /** The info a pane shows while a message about it is open. */
    private static final String MESSAGE_INFO = "!";

    @NotNull
    private final String id;
    @NotNull
    private final String title;
    private final List<PaneListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private String info;
    private boolean selected;

    protected Pane(@NotNull String id, @NotNull String title) {
        this.id = id;
        this.title = title;
    }

    /** Creates the pane's content under the parent. */
    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    /** Creates the control shown beside the title; null for none. */
    @Nullable
    protected Control createSideControl(@NotNull Composite parent) {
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

    /** The short text shown after the title, null for none. */
    @Nullable
    public final String getInfo() {
        return info;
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
        setInfo(MESSAGE_INFO);
    }

    /** Removes the mark of {@link #prepareMessage()}. */
    public final void hideMessage() {
        setInfo(null);
    }

    public final void addListener(@NotNull PaneListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(@NotNull PaneListener listener) {
        listeners.remove(listener);
    }

    private void setInfo(@Nullable String info) {
        if (Objects.equals(this.info, info)) {
            return;
        }
        this.info = info;
        for (PaneListener listener : listeners) {
            listener.infoChanged();
        }
    }

    @Override
    public String toString() {
        return id;
    }
}
