package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Tells listeners about changed settings. A listener registers for a settings key and hears of
 * every change of that key or of a key below it, e.g. "settings.preferences" also hears of
 * "settings.preferences.textcomponents".
 */
public class ViewRefresher {

    private final Map<ChangeEventListener, List<String>> listeners = new ConcurrentHashMap<>();

    public void addListener(@NotNull String key, @NotNull ChangeEventListener listener) {
        listeners.computeIfAbsent(listener, l -> new CopyOnWriteArrayList<>()).add(key);
    }

    public void register(@NotNull String key, @NotNull ChangeEventListener listener) {
        addListener(key, listener);
    }

    public void removeListener(@NotNull ChangeEventListener listener) {
        listeners.remove(listener);
    }

    public void unregister(@NotNull ChangeEventListener listener) {
        removeListener(listener);
    }

    /**
     * Tells the listener about all keys it listens to, so it can bring itself up to date.
     */
    public void attach(@NotNull ChangeEventListener listener) {
        final List<String> keys = listeners.get(listener);
        listener.event(keys != null ? new LinkedHashSet<>(keys) : Collections.emptySet());
    }

    /**
     * Tells the listeners of the key that it changed.
     */
    public void refresh(@NotNull String key) {
        final Set<String> changes = Collections.singleton(key);
        for (Map.Entry<ChangeEventListener, List<String>> entry : new ArrayList<>(listeners.entrySet())) {
            for (String registered : entry.getValue()) {
                if (key.equals(registered) || key.startsWith(registered + ".")) {
                    entry.getKey().event(changes);
                    break;
                }
            }
        }
    }
}
