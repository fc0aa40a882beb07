/*
 * Holds model listeners in the order they were added and passes each repository add or remove
 * event to every one of them, telling each whether the repository came as part of a list.
 */
package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model listeners of a window; they are told when repositories are added or removed.
 */
public class ListenerRegistry {

    @Nullable
    private final ListenerFactory factory;
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being fired; that
     * event still reaches exactly the listeners present when it began.
     */
    private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();

    public ListenerRegistry(@Nullable ListenerFactory factory) {
        this.factory = factory;
    }

    public void add(@NotNull ModelListener listener) {
        listeners.add(listener);
    }

    public void remove(@NotNull ModelListener listener) {
        listeners.remove(listener);
    }

    public void fireAdded(@NotNull Object repository, boolean isRepositoryList) {
        for (ModelListener listener : listeners) {
            listener.handleAdded(repository, isRepositoryList);
        }
    }

    public void fireRemoved(@NotNull Object repository, boolean isRepositoryList) {
        for (ModelListener listener : listeners) {
            listener.handleRemoved(repository, isRepositoryList);
        }
    }
}
