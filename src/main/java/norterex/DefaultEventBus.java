package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The application's event bus: a listener is told about the events of the ids it was added for,
 * with the ids that were fired together.
 */
public final class DefaultEventBus implements EventBus {
    private final CredentialSettings workspaceSettings;
    private final Map<IEventListener, Set<String>> listeners = new LinkedHashMap<>();

    public DefaultEventBus(@NotNull CredentialSettings workspaceSettings) {
        this.workspaceSettings = workspaceSettings;
    }

    public synchronized void addListener(@NotNull IEventListener listener, @NotNull String[] eventIds) {
        listeners.put(listener, new HashSet<>(Arrays.asList(eventIds)));
    }

    public synchronized void removeListener(@NotNull IEventListener listener) {
        listeners.remove(listener);
    }

    /** Tells each listener added for one of the ids; listeners run on the calling thread. */
    public void fireEvents(@NotNull String... eventIds) {
        final Set<String> fired = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(eventIds)));
        final Map<IEventListener, Set<String>> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<IEventListener, Set<String>> entry : snapshot.entrySet()) {
            if (!Collections.disjoint(entry.getValue(), fired)) {
                entry.getKey().onEvent(fired);
            }
        }
    }
}
