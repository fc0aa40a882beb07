/*
 * Keeps a map from each repository path to the set of views registered for it. Every method
 * synchronizes on the instance, so the map and its sets are touched only under that lock. A path
 * whose set becomes empty is removed, so the map never holds an empty set.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which views run the recurring tasks of which repositories; each repository is registered at most
 * once per view.
 */
public final class RootTaskRegistry implements RootTaskScheduler {
    private final Map<Path, Set<ToolView>> viewsByRepository = new HashMap<>();

    @Override
    public synchronized void registerOnce(@NotNull Path repository, @NotNull ToolView view) {
        // The LinkedHashSet keeps registration order and makes registering the same view twice a
        // no-op.
        viewsByRepository.computeIfAbsent(repository, key -> new LinkedHashSet<>()).add(view);
    }

    @Override
    public synchronized void unregisterIfPresent(@NotNull Path repository, @NotNull ToolView view) {
        final Set<ToolView> views = viewsByRepository.get(repository);
        // The entry is dropped only when this view was actually removed and it was the last one.
        if (views != null && views.remove(view) && views.isEmpty()) {
            viewsByRepository.remove(repository);
        }
    }

    @Override
    public synchronized void unregisterAll(@NotNull ToolView view) {
        // Removing through values() also removes map entries. For example, with A {v1} and B {v1,
        // v2}, unregistering v1 drops A and leaves B {v2}.
        viewsByRepository.values().removeIf(views -> views.remove(view) && views.isEmpty());
    }

    /**
     * The views the repository is registered with.
     */
    @NotNull
    public synchronized Set<ToolView> getViews(@NotNull Path repository) {
        final Set<ToolView> views = viewsByRepository.get(repository);
        // Returns a read-only copy, so callers can iterate outside the lock.
        return views != null ? Collections.unmodifiableSet(new LinkedHashSet<>(views)) : Collections.emptySet();
    }
}
