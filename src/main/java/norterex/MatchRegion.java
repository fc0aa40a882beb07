package norterex;

import java.util.BitSet;

import org.jetbrains.annotations.NotNull;

/**
 * A region of the two texts of a character diff, starting at a left offset and at the right offset
 * that corresponds to it, and the unchanged characters it holds on each side.
 */
public final class MatchRegion {
    private final int leftStart;
    private final int rightStart;
    private final int leftLength;
    private final int rightLength;
    @NotNull
    private final BitSet leftUnchanged;
    @NotNull
    private final BitSet rightUnchanged;

    /**
     * @param maxLength the most characters the region takes on each side
     */
    public MatchRegion(int leftStart, int leftTextLength, int rightTextLength, int maxLength,
                       @NotNull BitSet leftUnchanged, @NotNull BitSet rightUnchanged, @NotNull HunkLookup lookup) {
        this.leftStart = leftStart;
        this.rightStart = Math.min(lookup.toRight(leftStart), rightTextLength);
        this.leftLength = Math.min(leftTextLength - leftStart, maxLength);
        this.rightLength = Math.min(rightTextLength - rightStart, maxLength);
        this.leftUnchanged = leftUnchanged;
        this.rightUnchanged = rightUnchanged;
    }

    public int getLeftStart() {
        return leftStart;
    }

    public int getRightStart() {
        return rightStart;
    }

    public int getLeftLength() {
        return leftLength;
    }

    public int getRightLength() {
        return rightLength;
    }

    public int getLeftMatchCount() {
        return leftUnchanged.get(leftStart, leftStart + leftLength).cardinality();
    }

    public int getRightMatchCount() {
        return rightUnchanged.get(rightStart, rightStart + rightLength).cardinality();
    }
}
