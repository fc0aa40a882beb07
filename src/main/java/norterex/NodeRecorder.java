package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Records the nodes of a graph build and which commits they reach.
 */
public interface NodeRecorder {

    /**
     * Records a node whose parents are already linked.
     */
    void add(@NotNull CommitBuilder node);

    /**
     * Records a node with its parent ids.
     *
     * @return the parent ids that belong to the graph and must be linked as parents
     */
    @NotNull
    CommitId[] add(@NotNull CommitBuilder node, @NotNull CommitId[] parents);

    /**
     * Whether the commit is reachable from a recorded node or is a root.
     */
    boolean contains(@NotNull CommitId id);
}
