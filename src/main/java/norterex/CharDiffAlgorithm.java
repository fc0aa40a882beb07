/*
 * Runs the strategy's diff algorithm over the left and right texts, comparing characters with the
 * comparator. Each resulting edit becomes one DiffHunk, so the hunks keep the order in which the
 * algorithm reports the edits.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;

/**
 * Computes the changed character ranges between the two texts of a character diff.
 */
public final class CharDiffAlgorithm {
    @NotNull
    private final CharDiffInput input;
    @NotNull
    private final CharComparator comparator;
    @NotNull
    private final DiffStrategy strategy;

    public CharDiffAlgorithm(@NotNull CharDiffInput input, @NotNull CharComparator comparator, @NotNull DiffStrategy strategy) {
        this.input = input;
        this.comparator = comparator;
        this.strategy = strategy;
    }

    /** The hunks (DiffHunk) in text order. */
    @NotNull
    public List computeHunks() throws DiffException {
        final List hunks = new ArrayList();
        for (Edit edit : strategy.getAlgorithm().diff(comparator, input.getLeft(), input.getRight())) {
            // Edit ends are exclusive, so one is subtracted to pass the last index: an edit from 2
            // to 5 gives 2 and 4, and an empty side such as 3 to 3 (nothing on that side) gives 3
            // and 2.
            hunks.add(new DiffHunk(edit.getBeginA(), edit.getEndA() - 1, edit.getBeginB(), edit.getEndB() - 1));
        }
        return hunks;
    }
}
