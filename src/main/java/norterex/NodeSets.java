package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Views of node sets.
 */
final class NodeSets {

    private NodeSets() {
    }

    /** All nodes of the set, in id order. */
    @NotNull
    static List<CacheNode> allNodes(@NotNull NodeSet nodes) {
        return nodes.asList();
    }
}
