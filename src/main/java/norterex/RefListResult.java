package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The ref list of a commit graph: its rows, the ref groups per node found with and without
 * grouping, the tag grouping used and the ref state.
 */
public final class RefListResult {

    @NotNull
    private final RefListBuilder items;
    @NotNull
    private final RefColumnData nodes;
    @NotNull
    private final RefColumnData edges;
    @NotNull
    private final TagGroupConfig tagConfig;
    @NotNull
    private final RefState columns;

    public RefListResult(@NotNull RefListBuilder items, @NotNull RefColumnData nodes, @NotNull RefColumnData edges,
                         @NotNull TagGroupConfig tagConfig, @NotNull RefState columns) {
        this.items = items;
        this.nodes = nodes;
        this.edges = edges;
        this.tagConfig = tagConfig;
        this.columns = columns;
    }

    @NotNull
    public RefListBuilder getItems() {
        return items;
    }

    /**
     * The ref groups per node, without the grouping of refs that started from the same ref.
     */
    @NotNull
    public RefColumnData getNodes() {
        return nodes;
    }

    /**
     * The ref groups per node, with refs grouped by the ref they started from.
     */
    @NotNull
    public RefColumnData getEdges() {
        return edges;
    }

    @NotNull
    public TagGroupConfig getTagConfig() {
        return tagConfig;
    }

    @NotNull
    public RefState getColumns() {
        return columns;
    }
}
