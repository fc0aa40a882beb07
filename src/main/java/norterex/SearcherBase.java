package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Searches directories for something, off the UI thread; a search can be cancelled from any
 * thread. Only one search runs at a time.
 */
public abstract class SearcherBase {

    private volatile boolean running;
    private volatile boolean cancelled;

    /** Searches below the directory; returns when done or cancelled. */
    protected abstract void searchIn(@NotNull Path directory, @NotNull ProgressDisplay progress, @NotNull ProgressMonitor monitor);

    /** Searches below the directory. */
    public final void search(@NotNull Path directory, @NotNull ProgressDisplay progress, @NotNull ProgressMonitor monitor) {
        running = true;
        cancelled = false;
        try {
            searchIn(directory, progress, monitor);
        } finally {
            running = false;
        }
    }

    /** Searches the default directories of the mode. */
    public final void searchDefaults(@NotNull SearchMode mode) {
        search(Paths.get(System.getProperty("user.home")), ProgressDisplay.NONE, ProgressMonitor.NONE);
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean isRunning() {
        return running;
    }
}
