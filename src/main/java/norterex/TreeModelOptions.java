package norterex;

/**
 * How a tree table model lays out its cells.
 */
public final class TreeModelOptions {

    public static final TreeModelOptions DEFAULT = new TreeModelOptions(2, 4);

    private final int rowPadding;
    private final int textIndent;

    public TreeModelOptions(int rowPadding, int textIndent) {
        this.rowPadding = rowPadding;
        this.textIndent = textIndent;
    }

    /**
     * Pixels added to the height of each row.
     */
    public int getRowPadding() {
        return rowPadding;
    }

    /**
     * Pixels between a drawn view and the text after it.
     */
    public int getTextIndent() {
        return textIndent;
    }
}
