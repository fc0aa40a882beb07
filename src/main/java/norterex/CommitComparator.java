package norterex;

import java.util.Comparator;

/**
 * Orders graph nodes as the graph does: by the index of their file version.
 */
public final class CommitComparator implements Comparator<GraphNode3> {
    @Override
    public int compare(GraphNode3 first, GraphNode3 second) {
        return Integer.compare(first.getCommitInfo().getIndex(), second.getCommitInfo().getIndex());
    }
}
