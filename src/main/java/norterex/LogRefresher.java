package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes a log view's graph.
 */
public interface LogRefresher {

    /**
     * @param items       the items whose rows are refreshed; empty for the whole graph
     * @param mode        whether the graph is cleared and whether partial results show
     * @param userRequest whether the user asked for the refresh
     * @param revelation  what to reveal once the graph is refreshed, or null
     */
    void refresh(@NotNull Set items, @NotNull GraphUpdateMode mode, boolean userRequest, @Nullable RevealTarget revelation,
                 @NotNull ExecutionContext context, @NotNull CancelToken cancelToken) throws GitException;
}
