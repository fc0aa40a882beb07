package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lines up the two sides of a comparison by its change blocks.
 */
public final class DiffAligner {

    private DiffAligner() {
    }

    /**
     * Returns the change blocks to show and the line alignment. The first-side lines that lie in a
     * change go to changedLines. Equal contents (complete) have no changes.
     */
    @NotNull
    public static Pair<List<ChangeBlock>, DiffAlignment> align(@NotNull LineSequence lines, @NotNull List changes,
                                                              @NotNull Set changedLines, @NotNull CompareOptions options,
                                                              boolean complete, @NotNull DiffOptions monitor)
            throws ComparisonCancelledException {
        final int size1 = lines.getFirstSize();
        final int size2 = lines.getSecondSize();
        final List<ChangeBlock> blocks = new ArrayList<>();
        if (!complete) {
            for (Object change : changes) {
                blocks.add((ChangeBlock) change);
            }
        }

        final int[] firstToSecond = new int[size1];
        final int[] secondToFirst = new int[size2];
        int line1 = 0;
        int line2 = 0;
        for (ChangeBlock block : blocks) {
            monitor.checkCancelled();
            // unchanged lines before the block pair up one to one
            while (line1 < block.getStart1() && line2 < block.getStart2()) {
                firstToSecond[line1++] = line2;
                secondToFirst[line2++] = line1 - 1;
            }
            for (int line = block.getStart1(); line <= block.getEnd1(); line++) {
                firstToSecond[line] = block.getStart2();
                changedLines.add(line);
            }
            for (int line = block.getStart2(); line <= block.getEnd2(); line++) {
                secondToFirst[line] = block.getStart1();
            }
            line1 = block.getEnd1() + 1;
            line2 = block.getEnd2() + 1;
        }
        while (line1 < size1 && line2 < size2) {
            firstToSecond[line1++] = line2;
            secondToFirst[line2++] = line1 - 1;
        }
        // Sides of unequal length past the last pair stand next to the other side's end.
        while (line1 < size1) {
            firstToSecond[line1++] = size2;
        }
        while (line2 < size2) {
            secondToFirst[line2++] = size1;
        }
        return new Pair<>(blocks, new DiffAlignment(firstToSecond, secondToFirst));
    }
}
