package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to a node cache and its nodes for a query action, while the cache is locked.
 */
public final class NodeAccess {

    /** Walks the nodes reached from a set of roots; see {@link #walk(Collection, RootVisit, ShallowCommitFilter)}. */
    @FunctionalInterface
    public interface RootVisit {
        boolean walk(@NotNull Nodes nodes, @NotNull ParentWalker parents, int maxIndex);
    }

    /** Gives nodes to a processor until it returns false; true when it saw them all. */
    @FunctionalInterface
    public interface Nodes {
        boolean perform(@NotNull RootWalker.Processor processor);
    }

    @NotNull
    private final NodeCache cache;
    @NotNull
    private final NodeDatabase nodes;

    NodeAccess(@NotNull NodeCache cache, @NotNull NodeDatabase nodes) {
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

    /** The generation of the cache; it grows when the cache is built anew. */
    public int getProcessingIndex() {
        return cache.generation;
    }

    /** Gives the nodes from the highest index down, then the missing ones, until it returns false. */
    public void walk(@NotNull UncheckedNodeConsumer visitor) {
        nodes.walk(visitor);
    }

    /**
     * Walks the roots and their ancestors, parents rewritten by the filter, from the highest index
     * down; the walk ends when the processor returns false.
     */
    public void walk(@NotNull Collection<? extends CommitId> roots, @NotNull RootVisit visit, @NotNull ShallowCommitFilter rewriter) {
        cache.walkRoots(roots, (all, parents, maxIndex) -> visit.walk(processor -> {
            final boolean[] complete = {true};
            all.perform(node -> {
                final boolean go = processor.process(node);
                complete[0] &= go;
                return go;
            });
            return complete[0];
        }, parents, maxIndex), rewriter);
    }
}
