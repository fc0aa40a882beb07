/*
 * Passes each intermediate step to the processor with an action that builds a graph from the
 * factory and installs it in the snapshot under the snapshot's lock, so partial results show while
 * a build runs.
 */
package norterex;

class CacheUpdateCallback implements GraphVisitor {
    final Processor processor;
    final BranchCacheData data;
    final BranchCache cache;

    CacheUpdateCallback(BranchCache cache, Processor processor, BranchCacheData data) {
        this.cache = cache;
        this.processor = processor;
        this.data = data;
    }

    @Override
    public boolean accept(int count, GraphFactory factory) {
        return this.processor.process(count, data, this.cache, () -> {
            CommitList graph = (CommitList)factory.createGraph();
            synchronized (this.data) {
                this.data.graph = graph;
            }

        });
    }
}
