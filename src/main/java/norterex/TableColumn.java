package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a table of rows of type T: it fills the cell of a row, compares rows for sorting
 * and may show an image in front of the cell text, which is truncated as the truncator says.
 */
public abstract class TableColumn<T> {
    @NotNull
    private final String title;
    @NotNull
    private TextTruncator truncator = TextTruncator.END;

    protected TableColumn(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public final String getTitle() {
        return title;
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
}
