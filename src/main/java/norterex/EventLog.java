package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * The log of events of the repositories, searchable by message.
 */
public interface EventLog extends ProviderRegistry, EventStore {
    /** The logged events with the given message. */
    @NotNull
    Collection findAll(@NotNull String message);
}
