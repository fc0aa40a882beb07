package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Maps character offsets of the left text to the right text through the hunks of their diff.
 */
public final class HunkLookup {
    @NotNull
    private final List hunks;
    private final int leftLength;

    public HunkLookup(@NotNull List hunks, int leftLength) {
        this.hunks = hunks;
        this.leftLength = leftLength;
    }

    /**
     * The right offset of a left offset: unchanged text moves by the size difference of the hunks
     * before it; an offset inside a hunk maps to the start of the hunk's right side.
     */
    public int toRight(int leftOffset) {
        int shift = 0;
        for (Object o : hunks) {
            final DiffHunk hunk = (DiffHunk) o;
            if (leftOffset < hunk.getLeftStart()) {
                break;
            }
            if (leftOffset <= hunk.getLeftEnd()) {
                return hunk.getRightStart();
            }
            shift += (hunk.getRightEnd() - hunk.getRightStart()) - (hunk.getLeftEnd() - hunk.getLeftStart());
        }
        return Math.min(leftOffset, leftLength) + shift;
    }
}
