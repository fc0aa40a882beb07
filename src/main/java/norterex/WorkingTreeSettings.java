package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a log window keeps the working tree model of its repositories: loaded on demand or
 * permanently. Listeners hear of every change of the mode.
 */
public interface WorkingTreeSettings {

    /** Whether the mode can be chosen at all; when not, it is never changed. */
    boolean isAvailable();

    void addListener(@NotNull Listener listener);

    /** Null when no mode is configured, e.g. while the window shows no working tree. */
    @Nullable
    Repository5 getMode();

    void setMode(@NotNull Repository5 mode);

    @FunctionalInterface
    interface Listener {
        void settingsChanged(@NotNull WorkingTreeSettings source);
    }
}
