package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the changes of the models of a log window from the time a command starts until the
 * refresh after it. A tracked model receives the changes the application reports below its root
 * (see {@link FilterOperation#notifyChanged}) on each flush.
 */
final class ModelChangeTracker {
    private final Map<ModelKey, Collector> tracked = new HashMap<>();

    /** Starts collecting for the model; a model that is tracked already keeps what it collected. */
    synchronized void track(@NotNull ModelKey key) {
        if (tracked.containsKey(key)) {
            return;
        }
        final Collector collector = new Collector(key.getKey());
        tracked.put(key, collector);
        collector.start();
    }

    /** Whether changes were collected for one of the given models. */
    synchronized boolean hasChanges(@NotNull Set keys) {
        for (Object key : keys) {
            final Collector collector = tracked.get(key);
            if (collector != null && collector.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The changes of the model: the given paths together with those collected so far, resolved
     * against the model's root. The collected changes are taken.
     */
    @NotNull
    synchronized ChangeSnapshot snapshot(@NotNull ModelKey key, @Nullable Set paths) {
        final Set<Object> changes = new LinkedHashSet<>();
        if (paths != null) {
            changes.addAll(paths);
        }
        final Collector collector = tracked.get(key);
        if (collector != null) {
            changes.addAll(collector.take());
        }
        final Path root = key.getKey();
        final Path adminDir = LocalGitRepository.findAdminDir(root);
        // An admin directory outside the working tree (a linked worktree) is scanned as such.
        final Path gitDir = adminDir == null || adminDir.startsWith(root) ? null : adminDir;
        return PathScanner.scan(changes, new CommonScanFilter(gitDir != null ? gitDir : root, root));
    }

    /** Stops tracking the models of the given roots. */
    synchronized void reset(@NotNull List roots) {
        for (Iterator<Map.Entry<ModelKey, Collector>> it = tracked.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<ModelKey, Collector> entry = it.next();
            if (roots.contains(entry.getKey().getKey())) {
                entry.getValue().stop();
                it.remove();
            }
        }
    }

    /** Stops tracking the model, e.g. when its location closes. */
    synchronized void untrack(@NotNull ModelKey key) {
        final Collector collector = tracked.remove(key);
        if (collector != null) {
            collector.stop();
        }
    }

    synchronized void dispose() {
        for (Collector collector : tracked.values()) {
            collector.stop();
        }
        tracked.clear();
    }

    /** Receives the changes reported below a root; it does not watch the file system itself. */
    private static final class Collector extends FilterOperation {
        private final Set<PathChange> changes = new LinkedHashSet<>();

        Collector(@NotNull Path root) {
            super(root, (PathFilter) null, (WatchMatcher) null, (BackgroundContext) null);
        }

        @Override
        protected void onPathsChanged(Set paths) {
            synchronized (changes) {
                changes.addAll((Collection<PathChange>) paths);
            }
        }

        boolean hasChanges() {
            synchronized (changes) {
                return !changes.isEmpty();
            }
        }

        @NotNull
        Set<PathChange> take() {
            synchronized (changes) {
                final Set<PathChange> taken = new LinkedHashSet<>(changes);
                changes.clear();
                return taken;
            }
        }
    }
}
