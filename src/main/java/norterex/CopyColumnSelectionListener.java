/*
 * Handles a copy from a table's column menu. It maps the table's last recorded click point to the
 * column under it, then copies that column's cell text for each selected row to the clipboard, one
 * line per row. Nothing is copied when no click point is recorded or no column lies at that x.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies the texts of the selected rows in the column where the column menu was opened, one line
 * per row.
 */
final class CopyColumnSelectionListener extends SelectionAdapter {

    /**
     * Supplies the click point, the selection and the underlying SWT table.
     */
    private final FileTable table;

    CopyColumnSelectionListener(@NotNull FileTable table) {
        this.table = table;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final Point point = table.lastClickPoint;
        if (point == null) {
            return;
        }
        final TableColumn column = findColumn(table.getTable(), point.x);
        if (column == null) {
            return;
        }

        // The cast expects each column to carry a ColumnDefinition under this data key.
        final ColumnDefinition definition = (ColumnDefinition) column.getData("miratra.columnDefinition");
        final StringBuilder text = new StringBuilder();
        for (final Object row : table.getSelection()) {
            // Each row ends in a newline, including the last; an empty selection copies an empty
            // string.
            text.append(definition.getCellText(row)).append('\n');
        }
        Composites.copyToClipboard(text.toString(), table.getTable().getDisplay());
    }

    /**
     * The column at x in control coordinates, taking the column order and horizontal scrolling
     * into account.
     */
    @Nullable
    private static TableColumn findColumn(@NotNull Table control, int x) {
        final ScrollBar bar = control.getHorizontalBar();
        // The first column starts left of zero by the scroll offset, e.g. with the bar at 100 and
        // a first column 80 wide, that column spans -100 to -20.
        int left = bar != null ? -bar.getSelection() : 0;
        // Walks columns in their displayed order, which can differ from creation order after the
        // user moves columns.
        for (final int index : control.getColumnOrder()) {
            final TableColumn column = control.getColumn(index);
            final int right = left + column.getWidth();
            // Half-open range, so a click on a shared border belongs to the right-hand column.
            if (x >= left && x < right) {
                return column;
            }
            left = right;
        }
        return null;
    }
}
