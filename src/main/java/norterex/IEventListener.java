package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told about fired events.
 */
public interface IEventListener {

    /**
     * @param eventIds all events that were fired together, also those the listener was not added
     *                 for
     */
    void onEvent(@NotNull Set<String> eventIds);
}
