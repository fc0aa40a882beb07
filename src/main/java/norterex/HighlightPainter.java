package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Paints the commits that the source names, and the connections between them, in the highlight
 * color; everything else keeps the default colors.
 */
public final class HighlightPainter extends AbstractGraphHighlighter {

    private final WorkingTreeModelHolder holder;

    public HighlightPainter(WorkingTreeModelHolder holder, @NotNull HighlightSource source, @NotNull DisplayRef preferences) {
        super(false, source, new RefColors(preferences), preferences);
        this.holder = holder;
    }

    @Override
    protected void computeHighlights(List commitIds, Set pairs, List cellSets, List commits) {
        for (int index = 0; index < commitIds.size(); index++) {
            cellSets.add(new HashSet());
        }
        for (Iterator iterator = commits.iterator(); iterator.hasNext(); ) {
            final Commit3 commit = (Commit3) iterator.next();
            final int index = commitIds.indexOf(commit.getCommitId());
            if (index < 0) {
                continue;
            }
            ((Set) cellSets.get(index)).add(commit.getCell());
            for (Object linked : commit.getCell().getLinkedCells()) {
                final GraphCell cell = (GraphCell) linked;
                // A connection counts when both of its ends are highlighted commits.
                if (commitIds.contains(((Commit3) cell.getData()).getCommitId())) {
                    pairs.add(new NodePair(commit.getCell(), cell));
                }
            }
        }
    }
}
