/*
 * Listens to the change registry for repositories being added and removed and keeps three
 * collaborators in step: the scheduler gets a full-change mark or a removal, the controller
 * manager registers or unregisters the repository, and the notifier fires for it. The watched set
 * records which repositories were registered, so removal and stop unregister exactly those.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the repositories of a Mercurial project window refreshed: an opened repository is
 * refreshed at once and, with auto-refresh on, watched for changes until it is closed.
 */
public final class RefreshCoordinator implements ModelListener {
    @NotNull
    private final ChangeRegistry changeRegistry;
    @NotNull
    private final RefreshControllerManager monitor;
    @NotNull
    private final RefreshScheduler refresher;
    @NotNull
    private final ChangeNotifier statusNotifier;
    @NotNull
    private final AutoRefreshSettings autoRefresh;
    /**
     * Holds only repositories passed to register; the results of add and remove decide whether
     * register or unregister is called.
     */
    private final Set<LocalRepository> watched = Collections.synchronizedSet(new LinkedHashSet<>());

    public RefreshCoordinator(@NotNull ChangeRegistry changeRegistry, @NotNull RefreshControllerManager monitor,
                              @NotNull RefreshScheduler refresher, @NotNull ChangeNotifier statusNotifier,
                              @NotNull AutoRefreshSettings autoRefresh) {
        this.changeRegistry = changeRegistry;
        this.monitor = monitor;
        this.refresher = refresher;
        this.statusNotifier = statusNotifier;
        this.autoRefresh = autoRefresh;
        // Events arrive from here on, until stop removes the listener.
        changeRegistry.add(this);
    }

    @Override
    public void handleAdded(@NotNull Object item, boolean isRepositoryList) {
        if (!(item instanceof LocalRepository)) {
            return;
        }
        final LocalRepository repository = (LocalRepository) item;
        // ALL marks the whole repository as changed, so the first refresh covers everything,
        // whether or not auto-refresh is on.
        refresher.markChanged(repository, Collections.singleton(PathChange.ALL));
        // add returns false for a repository already in the set, so a repeated added event does
        // not register it twice.
        if (autoRefresh.isAutoRefresh() && watched.add(repository)) {
            monitor.register(repository);
        }
        statusNotifier.fire(repository);
    }

    @Override
    public void handleRemoved(@NotNull Object item, boolean isRepositoryList) {
        if (!(item instanceof LocalRepository)) {
            return;
        }
        final LocalRepository repository = (LocalRepository) item;
        refresher.remove(repository);
        if (watched.remove(repository)) {
            monitor.unregister(repository);
        }
        statusNotifier.fire(repository);
    }

    /** Stops watching and refreshing; the window's repositories are being closed. */
    public void stop() {
        changeRegistry.remove(this);
        final List<LocalRepository> repositories;
        // Iterating a synchronized set needs its own lock; copying and clearing under it lets
        // unregister run outside the lock.
        synchronized (watched) {
            repositories = new ArrayList<>(watched);
            watched.clear();
        }
        for (LocalRepository repository : repositories) {
            monitor.unregister(repository);
        }
        refresher.stop();
    }
}
