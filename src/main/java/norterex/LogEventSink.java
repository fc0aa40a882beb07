package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the tree nodes built from a log run's events.
 */
public interface LogEventSink {

    void addRequest(@NotNull LogRequestNodeImpl node);

    void addBranchNode(@NotNull BranchLoadNode node);
}
