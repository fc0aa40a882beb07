package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The roots open in a project window and the listeners that are told whenever one of them has
 * been refreshed.
 */
public class OpenRootRegistry {
    private final Map<RepoModel, ModelRefreshListener> roots = new LinkedHashMap<>();
    private final List<RootListenerAdapter<RepoModel>> listeners = new ArrayList<>();

    public synchronized void addListener(@NotNull RootListenerAdapter<RepoModel> listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(@NotNull RootListenerAdapter<RepoModel> listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the root; its refreshes are reported to the listeners from now on.
     */
    public void add(@NotNull RepoModel root) {
        final ModelRefreshListener refreshListener = new ModelRefreshListener() {
            @Override
            public void beforeRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
            }

            @Nullable
            @Override
            public Performable prepare(@NotNull RefreshableRepositoryModel model, boolean global) {
                return null;
            }

            @Override
            public void afterRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
                fireRootChanged(root, global);
            }
        };
        synchronized (this) {
            if (roots.containsKey(root)) {
                return;
            }
            roots.put(root, refreshListener);
        }
        root.addListener(refreshListener);
        final boolean stillRegistered;
        synchronized (this) {
            stillRegistered = roots.get(root) == refreshListener;
        }
        if (!stillRegistered) {
            root.removeListener(refreshListener);
        }
    }

    public void remove(@NotNull RepoModel root) {
        final ModelRefreshListener refreshListener;
        synchronized (this) {
            refreshListener = roots.remove(root);
        }
        if (refreshListener != null) {
            root.removeListener(refreshListener);
        }
    }

    @NotNull
    public synchronized List<RepoModel> getRoots() {
        return new ArrayList<>(roots.keySet());
    }

    /**
     * Tells the listeners that the root changed; rootsChanged when repositories may have been added
     * to it or removed, as after a refresh of the whole root.
     */
    public void fireRootChanged(@NotNull RepoModel root, boolean rootsChanged) {
        final List<RootListenerAdapter<RepoModel>> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (RootListenerAdapter<RepoModel> listener : current) {
            listener.onRootChanged(root, rootsChanged);
        }
    }
}
