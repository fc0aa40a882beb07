package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Records the nodes a commit net walk reaches in the net's node data and counts them. Below the
 * lowest changed index the walk stops at the first node the net knows already (none on its first
 * update), unless the whole cache has to be walked.
 */
final class CacheVisitor implements LegacyWalker {

    @NotNull
    private final CommitNet net;
    @NotNull
    private final IntHolder walkCount;
    @NotNull
    private final IntHolder minNodeIndex;
    @NotNull
    private final BooleanFlag fullCacheWalk;

    CacheVisitor(@NotNull CommitNet net, @NotNull IntHolder walkCount, @NotNull IntHolder minNodeIndex, @NotNull BooleanFlag fullCacheWalk) {
        this.net = net;
        this.walkCount = walkCount;
        this.minNodeIndex = minNodeIndex;
        this.fullCacheWalk = fullCacheWalk;
    }

    @Override
    public boolean process(@NotNull CacheNode node, @NotNull ParentWalker parents) {
        if (!fullCacheWalk.get() && node.getIndex() < minNodeIndex.getValue() && net.nodeData.nodeAt(node.getIndex()) != null) {
            return false;
        }
        walkCount.increment();
        net.nodeData.setNode(node);
        return true;
    }
}
