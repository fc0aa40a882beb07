package norterex;

/**
 * A block of changed lines between the left and the right text: the lines from start (inclusive)
 * to end (exclusive) on each side.
 */
public abstract class LineChangeBase {
    protected final int leftStart;
    protected final int leftEnd;
    protected final int rightStart;
    protected final int rightEnd;

    protected LineChangeBase(int leftStart, int leftEnd, int rightStart, int rightEnd) {
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
    }
}
