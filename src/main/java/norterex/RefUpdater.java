package norterex;

import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node cache seen through a shallow-commit filter: walks from roots see the parents that the
 * filter leaves, and updates add the commits of a repository to the cache.
 */
public final class RefUpdater {

    /** Finds the cache node of a commit. */
    @FunctionalInterface
    public interface Caches {
        @Nullable
        CacheNode getNode(@NotNull CommitId commitId);

        @Nullable
        default CacheNode find(@NotNull CommitId commitId) {
            return getNode(commitId);
        }
    }

    @NotNull
    private final NodeCache nodeCache;
    @NotNull
    private final ShallowCommitFilter filter;

    public RefUpdater(@NotNull NodeCache nodeCache, @NotNull ShallowCommitFilter filter) {
        this.nodeCache = nodeCache;
        this.filter = filter;
    }

    @NotNull
    public NodeCache getNodeCache() {
        return nodeCache;
    }

    @NotNull
    public ShallowCommitFilter getFilter() {
        return filter;
    }

    @NotNull
    public String getDescription() {
        return "node cache at " + nodeCache.getDirectory();
    }

    @NotNull
    public String getName() {
        return getDescription();
    }

    /** Runs the action while the cache is locked, so that it sees one consistent cache. */
    public void runWith(@NotNull Consumer<Caches> action) {
        nodeCache.query(access -> action.accept(this::findNode));
    }

    @Nullable
    public CacheNode findNode(@NotNull CommitId commitId) {
        final CacheNode[] found = new CacheNode[1];
        nodeCache.query(access -> found[0] = access.findNode(commitId));
        return found[0];
    }

    /**
     * Adds the commits reachable from the roots to the cache.
     *
     * @return the cache's generation, which changes when the cache was loaded again
     */
    public int update(@NotNull Collection<? extends CommitId> roots, @NotNull GitRepositorySupplier repository, @NotNull UpdateListener listener) {
        return nodeCache.update(roots, repository, listener);
    }

    /**
     * Adds the commits reachable from the roots to the cache; the flag is set when the cache had to
     * be rebuilt.
     *
     * @return the cache's generation
     */
    public int update(@NotNull Collection<? extends CommitId> roots, @NotNull GitRepositorySupplier repository,
                      @NotNull BooleanFlag rebuilt, @NotNull UpdateListener listener) {
        return nodeCache.update(roots, repository, rebuilt, listener);
    }

    /**
     * Checks the consistency of the cache.
     *
     * @return the number of nodes checked
     */
    public int validate() throws OperationFailedException {
        return nodeCache.validate();
    }

    public int load(@NotNull Set<? extends CommitId> roots, @NotNull GitRepositorySupplier repository, @NotNull UpdateListener listener) {
        return nodeCache.update(roots, repository, listener);
    }

    public int addCommits(@NotNull Collection<? extends CommitId> commits, @NotNull GitRepositorySupplier repository,
                          @NotNull UpdateListener listener) {
        return nodeCache.update(commits, repository, listener);
    }

    /** Looks nodes up while the cache is locked. */
    public void scan(@NotNull Consumer<Caches> action) {
        runWith(action);
    }

    /** All nodes of the cache, sorted by id. */
    @NotNull
    public NodeSet getNodes() {
        final NodeSet nodes = NodeCache.createCache(Math.max(nodeCache.getMaxTopoIndex() + 1, 1000));
        nodeCache.query(access -> access.walk((UncheckedNodeConsumer) node -> {
            nodes.addUnsorted(node);
            return true;
        }));
        nodes.sort();
        return nodes;
    }

    /** Gives the nodes reached from the roots to the walker, from the highest index down. */
    public void walkRoots(@NotNull Set<? extends CommitId> roots, @NotNull LegacyWalker walker) {
        nodeCache.walkRoots(roots, walker, filter);
    }

    public void traverse(@NotNull Set<? extends CommitId> roots, @NotNull LegacyWalker walker) {
        walkRoots(roots, walker);
    }

    public void walk(@NotNull Set<? extends CommitId> roots, @NotNull LegacyWalker walker) {
        walkRoots(roots, walker);
    }

    /** Lets the walker go through the nodes reached from the roots. */
    public void process(@NotNull Set<? extends CommitId> roots, @NotNull RootWalker walker) {
        nodeCache.walkRoots(roots, walker, filter);
    }

    /** Lets the walker go through the commits reached from the given roots. */
    public void processCommits(@NotNull Collection<? extends CommitId> roots, @NotNull RootWalker walker) {
        nodeCache.walkRoots(roots, walker, filter);
    }
}
