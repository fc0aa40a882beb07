package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to a node cache and its nodes for a query action, while the cache is locked.
 */
public final class NodeAccess {

    @NotNull
    private final NodeCache cache;
    @NotNull
    private final NodeCache2 nodes;

    NodeAccess(@NotNull NodeCache cache, @NotNull NodeCache2 nodes) {
        this.cache = cache;
        this.nodes = nodes;
    }

    @NotNull
    public NodeCache getCache() {
        return cache;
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
    public void walk(@NotNull NodeVisitor3 visitor) {
        nodes.walk(visitor);
    }
}
