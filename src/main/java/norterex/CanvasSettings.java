package norterex;

/**
 * How a selection canvas draws its rows: the row height in pixels and whether several rows can
 * be selected.
 */
public final class CanvasSettings {
    private final int rowHeight;
    private final boolean multiSelect;

    public CanvasSettings(int rowHeight, boolean multiSelect) {
        this.rowHeight = rowHeight;
        this.multiSelect = multiSelect;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }
}
