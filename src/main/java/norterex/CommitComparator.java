package norterex;

import java.util.Comparator;

/**
 * Orders graph nodes as the graph does: by the index of their file version.
 */
public final class CommitComparator implements Comparator<BlameCommitRow> {
    @Override
    public int compare(BlameCommitRow first, BlameCommitRow second) {
        return Integer.compare(first.getCommitInfo().getIndex(), second.getCommitInfo().getIndex());
    }
}
