package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One column of a {@link FileTable}: its name (also its id), how a row object is shown in it and
 * how rows compare in it. Owner-drawn columns override paint and erase.
 */
public abstract class ColumnDefinition {

    @NotNull
    private final String name;
    private final List<FileTable> tables = new ArrayList<>();

    protected ColumnDefinition(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    /**
     * The text of the row in this column; never null.
     */
    @NotNull
    public abstract String getCellText(@NotNull Object row);

    public boolean isRightAligned() {
        return false;
    }

    public boolean isResizable() {
        return true;
    }

    /**
     * The direction a click on the header sorts first, or null if the column does not sort.
     */
    @Nullable
    public ColumnSort getDefaultSort() {
        return ColumnSort.ASCENDING;
    }

    /**
     * Compares two rows ascending; by default by their text, ignoring case.
     */
    public int compare(@NotNull Object left, @NotNull Object right) {
        return String.CASE_INSENSITIVE_ORDER.compare(getCellText(left), getCellText(right));
    }

    /**
     * Fills the table item's cell of this column.
     */
    public void fill(@NotNull TableItem item, int columnIndex, @NotNull Object row) {
        item.setText(columnIndex, getCellText(row));
    }

    /**
     * Paints the cell over the native drawing; text columns draw nothing extra.
     */
    public void paint(@NotNull Event event, @NotNull Object row) {
    }

    /**
     * Erases the cell background before painting; text columns keep the native background.
     */
    public void erase(@NotNull Event event, @NotNull Object row) {
    }

    /**
     * Adds the tooltip for the cell; x is relative to the table. Columns without tooltips add
     * nothing, and an empty content shows no popup.
     */
    public void fillTooltip(@NotNull Object row, @NotNull Integer x, @NotNull TooltipContent content) {
    }

    /**
     * Called when a table creates a column for this definition.
     */
    public void attach(@NotNull FileTable table) {
        tables.add(table);
    }

    /**
     * Called when the table's column for this definition is disposed.
     */
    public void detach(@NotNull FileTable table) {
        tables.remove(table);
    }

    /**
     * The tables that currently show this column, e.g. to redraw them when the column's data
     * changes.
     */
    @NotNull
    protected final List<FileTable> getTables() {
        return Collections.unmodifiableList(tables);
    }

    @Override
    public String toString() {
        return name;
    }
}
