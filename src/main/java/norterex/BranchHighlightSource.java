package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Highlights from the commits selected in the graph: their ids seed the highlight. refresh reads
 * the selection again.
 */
public class BranchHighlightSource implements HighlightSource {

    private final TreeHost host;
    @NotNull
    private final GraphController graph;
    private final RefColors colors;
    private final DisplayRef preferences;
    @NotNull
    private List ids = Collections.emptyList();

    public BranchHighlightSource(TreeHost host, @NotNull GraphController graph, RefColors colors, DisplayRef preferences) {
        this.host = host;
        this.graph = graph;
        this.colors = colors;
        this.preferences = preferences;
    }

    public void refresh() {
        final List result = new ArrayList();
        for (Object row : graph.getSelectedNodes()) {
            final CommitId id = ((Commit3) row).getCommitId();
            if (id != null && !result.contains(id)) {
                result.add(id);
            }
        }
        ids = result;
    }

    @Override
    @NotNull
    public List getIds() {
        return Collections.unmodifiableList(ids);
    }
}
