package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Colors the log graph from the commits selected in it: the selected commits and the connections
 * between them take the highlight color. refresh reads the selection again.
 */
public class BranchHighlightSource extends AbstractGraphHighlighter {

    private final TreeHost host;
    @NotNull
    private final GraphController graph;

    public BranchHighlightSource(TreeHost host, @NotNull GraphController graph, RefColors colors, DisplayRef preferences) {
        super(false, new SelectedIds(graph), colors, preferences);
        this.host = host;
        this.graph = graph;
    }

    @Override
    protected void computeHighlights(List commitIds, Set pairs, List cellSets, List commits) {
        for (int index = 0; index < commitIds.size(); index++) {
            cellSets.add(new HashSet());
        }
        for (Iterator iterator = commits.iterator(); iterator.hasNext(); ) {
            final LogGraphCommit commit = (LogGraphCommit) iterator.next();
            final int index = commitIds.indexOf(commit.getCommitId());
            if (index < 0) {
                continue;
            }
            ((Set) cellSets.get(index)).add(commit.getCell());
            for (Object linked : commit.getCell().getLinkedCells()) {
                final GraphCell cell = (GraphCell) linked;
                // A connection counts when both of its ends are highlighted commits.
                if (commitIds.contains(((LogGraphCommit) cell.getData()).getCommitId())) {
                    pairs.add(new NodePair(commit.getCell(), cell));
                }
            }
        }
    }

    /**
     * The ids of the commits selected in the graph, each once, in selection order.
     */
    private static final class SelectedIds implements HighlightSource {
        @NotNull
        private final GraphController graph;

        SelectedIds(@NotNull GraphController graph) {
            this.graph = graph;
        }

        @Override
        @NotNull
        public List getIds() {
            final List result = new ArrayList();
            for (Object row : graph.getSelectedNodes()) {
                if (!(row instanceof LogGraphCommit)) {
                    continue;
                }
                final CommitId id = ((LogGraphCommit) row).getCommitId();
                if (id != null && !result.contains(id)) {
                    result.add(id);
                }
            }
            return Collections.unmodifiableList(result);
        }
    }
}
