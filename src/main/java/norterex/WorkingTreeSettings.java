package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a log window keeps the working tree model of its repositories: loaded on demand or
 * permanently. Listeners hear of every change of the mode. The settings are active while the
 * window shows a working tree at all.
 */
public interface WorkingTreeSettings extends ViewLifecycle {

    /** Whether the mode can be chosen at all; when not, it is never changed. */
    boolean isAvailable();

    /** Null when no mode is configured, e.g. while the window shows no working tree. */
    @Nullable
    WorkingTreeCacheMode getMode();

    void setMode(@NotNull WorkingTreeCacheMode mode);
}
