package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the nodes of a tree numbers that stay the same while the tree is rebuilt: a node is known
 * by its id, and the id map numbers the ids.
 */
abstract class IdProviderBase {
    @NotNull
    private final IdMap idMap;
    /** Whether a node met for the first time is given a number. */
    private final boolean assignNew;

    protected IdProviderBase(@NotNull IdMap idMap, boolean assignNew) {
        this.idMap = idMap;
        this.assignNew = assignNew;
    }

    /** What identifies the node across rebuilds of the tree. */
    protected abstract Object getNodeId(Object node);

    /** The node's number; -1 for a new node when no new numbers are given. */
    final int getId(@NotNull Object node) {
        final Object id = getNodeId(node);
        return assignNew ? idMap.getOrCreate(id) : idMap.find(id);
    }
}
