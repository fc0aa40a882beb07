package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The blame of a file: for each line the data of the commit that last changed it, and the refs of
 * the history of those commits shown beside the lines: the ref groups per node, found without and
 * with the grouping of refs that started from the same ref, and the ref state they were found in.
 */
public final class BlameGraph {
    private final Map lines;
    private final RepoPath file;
    private final RefColumnData nodes;
    private final RefColumnData edges;
    private final RefState columns;

    private BlameGraph(@NotNull Map lines, @NotNull RepoPath file, @NotNull RefColumnData nodes, @NotNull RefColumnData edges, @NotNull RefState columns) {
        this.lines = lines;
        this.file = file;
        this.nodes = nodes;
        this.edges = edges;
        this.columns = columns;
    }

    @NotNull
    public static BlameGraph create(@NotNull Map lines, @NotNull RepoPath file, @NotNull RefColumnData nodes, @NotNull RefColumnData edges,
                                    @NotNull RefState columns) {
        return new BlameGraph(Collections.unmodifiableMap(lines), file, nodes, edges, columns);
    }

    /** Line data by line number. */
    @NotNull
    public Map getLines() {
        return lines;
    }

    @NotNull
    public RepoPath getFile() {
        return file;
    }

    /** The ref groups per node, without the grouping of refs that started from the same ref. */
    @NotNull
    public RefColumnData getNodes() {
        return nodes;
    }

    /** The ref groups per node, with refs grouped by the ref they started from. */
    @NotNull
    public RefColumnData getEdges() {
        return edges;
    }

    /** The ref state the refs were found in. */
    @NotNull
    public RefState getColumns() {
        return columns;
    }
}
