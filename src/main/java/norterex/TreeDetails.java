package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a log window keeps the working tree and index of its repositories, read from and stored in
 * the preferences: loaded on demand or permanently. Only a window that shows the working tree has
 * the settings active; for any other, e.g. a file log, no mode is configured. The graph of the
 * window has a working tree row, and its file lists the columns of it, only while it is shown.
 */
public final class TreeDetails implements WorkingTreeSettings, ViewSettings, ColumnSettings {

    private static final String MODE_KEY = "log.workingTreeIndex.mode";

    @NotNull
    private final Preferences preferences;
    private final boolean workingTree;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Shows the graph anew once the mode changed; null until the window set it. */
    @Nullable
    private Runnable modeListener;

    public TreeDetails(@NotNull Preferences preferences, boolean workingTree) {
        this.preferences = preferences;
        this.workingTree = workingTree;
    }

    @NotNull
    public Preferences getPreferences() {
        return preferences;
    }

    @Override
    public boolean isActive() {
        return workingTree;
    }

    /** The graph of the window has a working tree row only while the window shows the working tree. */
    @Override
    public boolean isWorkingTreeShown() {
        return workingTree;
    }

    /** The rows of the graph are drawn with the display options kept in the preferences. */
    @Override
    @NotNull
    public Object getDisplayOptions() {
        return preferences;
    }

    @Override
    public boolean isAvailable() {
        return workingTree;
    }

    @Override
    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    @Override
    @Nullable
    public WorkingTreeCacheMode getMode() {
        if (!workingTree) {
            return null;
        }
        final String value = preferences.getString(MODE_KEY, WorkingTreeCacheMode.ondemand.name());
        return WorkingTreeCacheMode.permanent.name().equals(value) ? WorkingTreeCacheMode.permanent : WorkingTreeCacheMode.ondemand;
    }

    /**
     * Stores the mode and shows the graph anew with it. The window stays active, so the listeners
     * of its lifecycle, which release the window's resources, are not told.
     */
    @Override
    public void setMode(@NotNull WorkingTreeCacheMode mode) {
        if (!workingTree || mode == getMode()) {
            return;
        }
        preferences.putString(MODE_KEY, mode.name());
        if (modeListener != null) {
            modeListener.run();
        }
    }

    void setModeListener(@Nullable Runnable modeListener) {
        this.modeListener = modeListener;
    }
}
