package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delivers named events to the listeners added for them.
 */
public interface EventBus {

    /**
     * The listener is told whenever one of the events is fired.
     */
    void addListener(@NotNull IEventListener listener, @NotNull String[] eventIds);

    void removeListener(@NotNull IEventListener listener);

    /**
     * Tells every listener added for at least one of the events; the listeners run on the calling
     * thread.
     */
    void fireEvents(@NotNull String... eventIds);
}
