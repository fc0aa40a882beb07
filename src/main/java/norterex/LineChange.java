package norterex;

/**
 * A block of changed lines: added when only the right side has lines, removed when only the left
 * side has, modified when both have.
 */
public class LineChange extends LineChangeBase {

    public LineChange(int leftStart, int leftEnd, int rightStart, int rightEnd) {
        super(leftStart, leftEnd, rightStart, rightEnd);
    }

    public boolean isAdded() {
        return leftEnd == leftStart && rightEnd > rightStart;
    }

    public boolean isRemoved() {
        return rightEnd == rightStart && leftEnd > leftStart;
    }

    public boolean isModified() {
        return leftEnd > leftStart && rightEnd > rightStart;
    }
}
