package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a table of rows of type T: it fills the cell of a row, compares rows for sorting
 * and may show an image in front of the cell text, which is truncated as the truncator says.
 */
public abstract class TableColumn<T> extends ColumnDefinition {
    @NotNull
    private TextTruncator truncator = TextTruncator.END;

    protected TableColumn(@NotNull String title) {
        super(title);
    }

    @NotNull
    public final String getTitle() {
        return getName();
    }

    @NotNull
    public final TextTruncator getTruncator() {
        return truncator;
    }

    public final void setTruncator(@NotNull TextTruncator truncator) {
        this.truncator = truncator;
    }

    protected abstract void fillCell(@NotNull T item, @NotNull Renderer renderer);

    /**
     * Fills the cell of a row shown at the given index; by default like any other cell.
     */
    public void fillCellWithIndex(@NotNull T item, int index, @NotNull Renderer renderer) {
        fillCell(item, renderer);
    }

    /**
     * Compares two rows; the result is already turned around when not ascending.
     */
    public abstract int compare(@NotNull T item1, @NotNull T item2, boolean ascending);

    /**
     * The image shown in front of the cell text, null for none.
     */
    @Nullable
    public EventHandler getImage(@NotNull T item) {
        return null;
    }

    protected boolean isSortable() {
        return true;
    }

    /**
     * Writes the detail text of the row, e.g. for its tooltip; x is the position in the cell.
     * Columns without details write nothing.
     */
    public void renderDetails(@NotNull T item, int x, @NotNull Renderer renderer) {
    }

    @Override
    public void fillTooltip(@NotNull Object row, @NotNull Integer x, @NotNull TooltipContent content) {
        final TextRenderer renderer = new TextRenderer();
        renderDetails((T) row, x, renderer);
        content.append(renderer.getText());
    }

    /**
     * The cell's text as the column renders it, without styles.
     */
    @Override
    @NotNull
    public String getCellText(@NotNull Object row) {
        final TextRenderer renderer = new TextRenderer();
        fillCell((T) row, renderer);
        return renderer.getText();
    }

    @Override
    public int compare(@NotNull Object left, @NotNull Object right) {
        return compare((T) left, (T) right, true);
    }

    @Override
    @Nullable
    public ColumnSort getDefaultSort() {
        return isSortable() ? ColumnSort.ASCENDING : null;
    }
}
