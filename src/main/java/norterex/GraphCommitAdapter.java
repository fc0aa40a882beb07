/*
 * Resolves a ref selection for a cache snapshot through the owning loader's commit resolver.
 */
package norterex;

class GraphCommitAdapter implements NodeLookup {
    final LogGraphLoader owner;

    GraphCommitAdapter(LogGraphLoader loader) {
        this.owner = loader;
    }

    public RefSet resolveCommit(CacheView cache) {
        return this.owner.commitResolver.select(cache);
    }

    @Override
    public RefSet lookup(Object object) {
        // Any argument that is not a CacheView fails the cast.
        return this.resolveCommit((CacheView)object);
    }
}
