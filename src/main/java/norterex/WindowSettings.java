/*
 * Keeps one process-wide map from dialog id to size, reached through get(); both accessors are
 * synchronized and copy Points in and out.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sizes the user gave to dialog windows, by dialog id, kept while the application runs.
 */
public final class WindowSettings {

    private static final WindowSettings INSTANCE = new WindowSettings();

    private final Map<String, Point> sizes = new HashMap<>();

    private WindowSettings() {
    }

    @NotNull
    public static WindowSettings get() {
        return INSTANCE;
    }

    @Nullable
    public synchronized Point getSize(@NotNull String id) {
        Point size = sizes.get(id);
        // Returns a copy, so changing it leaves the stored size alone; null for an unknown id.
        return size != null ? new Point(size.x, size.y) : null;
    }

    public synchronized void setSize(@NotNull String id, @NotNull Point size) {
        // A later size for the same id replaces the earlier one.
        sizes.put(id, new Point(size.x, size.y));
    }
}
