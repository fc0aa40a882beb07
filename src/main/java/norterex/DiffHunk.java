package norterex;

/**
 * A changed range of a diff: the characters left[leftStart..leftEnd] were replaced by
 * right[rightStart..rightEnd]; both ends are inclusive, so an empty side ends one before it starts.
 */
public final class DiffHunk {
    private final int leftStart;
    private final int leftEnd;
    private final int rightStart;
    private final int rightEnd;

    public DiffHunk(int leftStart, int leftEnd, int rightStart, int rightEnd) {
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
    }

    public int getLeftStart() {
        return leftStart;
    }

    public int getLeftEnd() {
        return leftEnd;
    }

    public int getRightStart() {
        return rightStart;
    }

    public int getRightEnd() {
        return rightEnd;
    }

    @Override
    public String toString() {
        return "[" + leftStart + ".." + leftEnd + "] -> [" + rightStart + ".." + rightEnd + "]";
    }
}
