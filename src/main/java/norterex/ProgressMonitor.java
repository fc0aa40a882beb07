package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the progress of a running operation and tells it whether it was cancelled; every
 * method has a default that ignores the call, so a monitor overrides only what it shows.
 */
public interface ProgressMonitor {

    /**
     * Shows nothing and is never cancelled.
     */
    ProgressMonitor NONE = new ProgressMonitor() {
    };

    ProgressMonitor DEFAULT = NONE;

    ProgressMonitor SILENT = NONE;

    default boolean isCancelled() {
        return false;
    }

    default boolean isCanceled() {
        return isCancelled();
    }

    default void setCancelled(boolean cancelled) {
    }

    default void setCancellable(boolean cancellable) {
    }

    default void setCancelEnabled(boolean enabled) {
        setCancellable(enabled);
    }

    default void setText(@NotNull String text) {
    }

    default void setProgress(long done, long max) {
    }

    default void setIndeterminate(boolean indeterminate) {
    }

    default void setFinished(boolean success) {
    }

    /**
     * Whether the operation produced more output than the monitor accepts.
     */
    default boolean isExceeded() {
        return false;
    }
}
