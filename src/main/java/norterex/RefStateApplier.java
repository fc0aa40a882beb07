package norterex;

import java.util.BitSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the two ref flags of every node of a commit net again: flag A for a node with a local
 * branch, flag B for one with a remote branch or tag (remote branches of mirror remotes may be
 * left out), each passed on from a node to all its ancestors. Nodes are visited from the highest
 * index down, so every child is done before its parents.
 */
final class RefStateApplier implements NodeData.Visitor {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.commitnet");

    @NotNull
    private final NodeData nodeData;
    @NotNull
    private final RepositoryConfig config;
    private final boolean ignoreMirrors;
    private final BitSet inheritedA = new BitSet();
    private final BitSet inheritedB = new BitSet();

    /**
     * @param minChangedIndex the lowest index whose own flags changed, for the log
     */
    RefStateApplier(@NotNull CommitNet net, int minChangedIndex, @NotNull RepositoryConfig config, boolean ignoreMirrors) {
        this.nodeData = net.nodeData;
        this.config = config;
        this.ignoreMirrors = ignoreMirrors;
        LOG.debug("Applying ref flags, lowest changed node index " + minChangedIndex);
    }

    @Override
    public void visit(int index, @NotNull CacheNode node) {
        final List<GitRef> refs = nodeData.getRefs(node);
        final boolean a = inheritedA.get(index) || CommitNet.hasBlockingRef(refs, true, false, false, config, ignoreMirrors);
        final boolean b = inheritedB.get(index) || CommitNet.hasBlockingRef(refs, false, true, true, config, ignoreMirrors);
        nodeData.setFlags(node, a, b);
        if (!a && !b) {
            return;
        }
        nodeData.getTree().walk(node, (parent, parentIndex, count) -> {
            final int target = parent.getIndex();
            if (target >= 0) {
                if (a) {
                    inheritedA.set(target);
                }
                if (b) {
                    inheritedB.set(target);
                }
            }
            return true;
        });
    }
}
