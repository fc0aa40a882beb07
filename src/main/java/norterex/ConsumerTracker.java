/*
 * Tracker whose nodes are CacheNode objects, using each node's index as its slot id. attach stores
 * the source node and the consumer, then has the ParentWalker visit that node with this object as
 * visitor. Each consume callback the walker makes is forwarded to the stored consumer, with the
 * stored source placed first. Both fields must be set before visit runs, because the callbacks
 * read them.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ConsumerTracker extends Tracker implements ParentVisitor {
    private final ParentWalker source;
    private ChunkConsumer consumer;
    /**
     * Source node and consumer of the attach call in progress; consume reads them during the walk.
     */
    private CacheNode currentSource;

    ConsumerTracker(Set startRevs, CommentGraph graph, int slotCount, ParentWalker visitor, @NotNull TagGroupConfig config,
                           GroupingOptions options) {
        super(startRevs, graph, slotCount, checkConfig(config), options);
        this.source = visitor;
    }

    private static TagGroupConfig checkConfig(TagGroupConfig config) {
        if (config == null) {
            throwNullError(0);
        }
        return config;
    }

    protected int slotOfSource(CacheNode node) {
        return node.getIndex();
    }

    protected void attachSource(CacheNode node, ChunkConsumer consumer) {
        this.currentSource = node;
        this.consumer = consumer;
        this.source.visit(node, this);
    }

    @Override
    public boolean consume(@NotNull CacheNode node, int relation, int value) {
        if (node == null) {
            throwNullError(1);
        }

        return this.consumer.consume(this.currentSource, node, relation, value);
    }

    @Override
    protected int newNode(Object node) {
        return this.slotOfSource((CacheNode) node);
    }

    @Override
    protected void attach(Object node, ChunkConsumer consumer) {
        this.attachSource((CacheNode) node, consumer);
    }

    /**
     * Index 0 reports argument 4, the constructor's config; index 1 reports argument 0, consume's
     * node.
     */
    private static void throwNullError(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 1:
                args[0] = "0";
                break;
            default:
                args[0] = "4";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
