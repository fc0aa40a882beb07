package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read access to the nodes of a node cache for a query, while the cache is locked.
 */
public final class NodeReader {

    @NotNull
    private final NodeDatabase nodes;

    NodeReader(@NotNull NodeDatabase nodes) {
        this.nodes = nodes;
    }

    @Nullable
    public CacheNode findNode(@NotNull CommitId commitId) {
        return nodes.findNode(ShaUtils.asWrappedId(commitId));
    }

    @Nullable
    public CacheNode findByIndex(int index) {
        return nodes.findByIndex(index);
    }

    public int getMaxIndex() {
        return nodes.getMaxId();
    }

    /** Gives the nodes from the highest index down, then the missing ones, until it returns false. */
    public void walk(@NotNull UncheckedNodeConsumer visitor) {
        nodes.walk(visitor);
    }
}
