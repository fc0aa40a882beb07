package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The blame of a file: for each line the data of the commit that last changed it, and the graph
 * of those commits (nodes, edges and the number of lanes) shown beside the lines.
 */
public final class BlameGraph {
    private final Map lines;
    private final RepoPath file;
    private final List nodes;
    private final List edges;
    private final int columns;

    private BlameGraph(@NotNull Map lines, @NotNull RepoPath file, @NotNull List nodes, @NotNull List edges, int columns) {
        this.lines = lines;
        this.file = file;
        this.nodes = nodes;
        this.edges = edges;
        this.columns = columns;
    }

    @NotNull
    public static BlameGraph create(@NotNull Map lines, @NotNull RepoPath file, @NotNull List nodes, @NotNull List edges, int columns) {
        return new BlameGraph(Collections.unmodifiableMap(lines), file, Collections.unmodifiableList(nodes),
                              Collections.unmodifiableList(edges), columns);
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

    @NotNull
    public List getNodes() {
        return nodes;
    }

    @NotNull
    public List getEdges() {
        return edges;
    }

    public int getColumns() {
        return columns;
    }
}
