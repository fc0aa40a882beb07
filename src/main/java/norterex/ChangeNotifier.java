package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps change listeners and tells each of them of a change, in the order they were added.
 * Listeners may be added or removed while a change is being told.
 */
public final class ChangeNotifier {

    private final List<ObjectChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull ObjectChangeListener listener) {
        listeners.add(listener);
    }

    public void add(@NotNull ObjectChangeListener listener) {
        addListener(listener);
    }

    public void removeListener(@NotNull ObjectChangeListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that the given object changed. */
    public void fire(@Nullable Object changed) {
        for (ObjectChangeListener listener : listeners) {
            listener.notifyChanged(changed);
        }
    }

    public void fireChanged(@Nullable Object changed) {
        fire(changed);
    }

    public void fireChange(@Nullable Object changed) {
        fire(changed);
    }

    public void notifyListeners(@Nullable Object changed) {
        fire(changed);
    }

    public void notify(@Nullable Object changed) {
        fire(changed);
    }
}
