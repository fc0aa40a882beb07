package norterex;

/**
 * Where a tooltip is asked for: the row and column under the pointer.
 */
public final class TooltipContext {
    private final int row;
    private final int column;

    public TooltipContext(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
