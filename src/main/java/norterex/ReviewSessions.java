/*
 * Keeps one review state per repository, keyed by root path, so two repository objects with the
 * same root share one entry; both methods lock the instance.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review state of each repository of a window, by the repository's root.
 */
final class ReviewSessions implements ReviewStateStore {
    private final Map<Path, ReviewState> sessions = new HashMap<>();

    @Nullable
    @Override
    public synchronized ReviewState getSession(@NotNull RootedRepository repository) {
        return sessions.get(repository.getRootPath());
    }

    @Override
    public synchronized void setSession(@NotNull RootedRepository repository, @Nullable ReviewState entry) {
        // A null entry is stored as a mapping to null, so getSession then returns null, just as it
        // does for an unknown root.
        sessions.put(repository.getRootPath(), entry);
    }
}
