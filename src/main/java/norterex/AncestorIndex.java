package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Knows which commits are reachable from which roots, so a graph build can tell early whether a
 * commit belongs to the graph.
 */
public interface AncestorIndex {

    /**
     * Starts recording the nodes of a build from the given roots.
     */
    @NotNull
    NodeRecorder index(@NotNull Set<CommitId> rootIds);
}
