package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sort order and filter of a list view, and what it shares with its window: the listeners of the
 * window's status bar and the busy cursors of its shell.
 */
public final class ListOptions {
    @Nullable
    private SortOrder sortOrder;
    @Nullable
    private FilterState filterState;
    @Nullable
    private ListenerList statusListeners;
    @Nullable
    private BusyCursors busyCursors;

    public void set(@Nullable SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void set(@Nullable FilterState filterState) {
        this.filterState = filterState;
    }

    @Nullable
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    @Nullable
    public FilterState getFilterState() {
        return filterState;
    }

    public void set(@Nullable ListenerList statusListeners) {
        this.statusListeners = statusListeners;
    }

    public void set(@Nullable BusyCursors busyCursors) {
        this.busyCursors = busyCursors;
    }

    /** The listeners of the window's status bar, null when the view is not bound to a window. */
    @Nullable
    public ListenerList getStatusListeners() {
        return statusListeners;
    }

    /** Shows the busy cursor of the window while it loads; null when the view is not bound. */
    @Nullable
    public BusyCursors getBusyCursors() {
        return busyCursors;
    }
}
