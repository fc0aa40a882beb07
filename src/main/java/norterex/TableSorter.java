package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Sorts table rows by a list of columns, the first being the primary key. A click on a header
 * makes that column primary, or reverses it if it already is.
 */
final class TableSorter {

    private final Table table;
    private final Runnable resort;
    private final List<TableColumn> sortColumns = new ArrayList<>();
    private final Map<TableColumn, Boolean> descending = new HashMap<>();
    private final Set<TableColumn> listenedColumns = new HashSet<>();
    private final Listener headerListener = event -> headerClicked((TableColumn) event.widget);

    TableSorter(@NotNull Table table, @NotNull Runnable resort) {
        this.table = table;
        this.resort = resort;
    }

    void addSortColumn(@NotNull TableColumn column, @NotNull ColumnSort order) {
        addSortColumn(column, order == ColumnSort.DESCENDING);
    }

    /**
     * Appends the column as the last sort key, or changes its direction if it is one already.
     */
    void addSortColumn(@NotNull TableColumn column, boolean descendingOrder) {
        if (!descending.containsKey(column)) {
            sortColumns.add(column);
        }
        descending.put(column, descendingOrder);
        if (listenedColumns.add(column)) {
            column.addListener(SWT.Selection, headerListener);
            column.addListener(SWT.Dispose, event -> listenedColumns.remove(column));
        }
    }

    @NotNull
    List<TableColumn> getSortColumns() {
        return Collections.unmodifiableList(new ArrayList<>(sortColumns));
    }

    /**
     * Whether the column sorts in descending order; false for columns that do not sort.
     */
    boolean getSortOrder(@NotNull TableColumn column) {
        return Boolean.TRUE.equals(descending.get(column));
    }

    void clear() {
        sortColumns.clear();
        descending.clear();
    }

    void removeColumns(@NotNull Collection<TableColumn> columns) {
        sortColumns.removeAll(columns);
        for (final TableColumn column : columns) {
            descending.remove(column);
        }
    }

    /**
     * Shows the primary column as the table's sort column and resorts the rows.
     */
    void sort() {
        if (sortColumns.isEmpty()) {
            table.setSortColumn(null);
            table.setSortDirection(SWT.NONE);
        } else {
            final TableColumn primary = sortColumns.get(0);
            table.setSortColumn(primary);
            table.setSortDirection(getSortOrder(primary) ? SWT.DOWN : SWT.UP);
        }
        resort.run();
    }

    /**
     * Compares two rows by the sort columns in turn; rows equal in all of them compare as 0.
     */
    int compare(@NotNull Object left, @NotNull Object right) {
        for (final TableColumn column : sortColumns) {
            final ColumnDefinition definition = (ColumnDefinition) column.getData("miratra.columnDefinition");
            final int result = definition.compare(left, right);
            if (result != 0) {
                return getSortOrder(column) ? -result : result;
            }
        }
        return 0;
    }

    private void headerClicked(@NotNull TableColumn column) {
        final boolean descendingOrder;
        if (!sortColumns.isEmpty() && sortColumns.get(0) == column) {
            descendingOrder = !getSortOrder(column);
        } else {
            final ColumnDefinition definition = (ColumnDefinition) column.getData("miratra.columnDefinition");
            final ColumnSort defaultSort = definition.getDefaultSort();
            // Columns without a default sort do not sort.
            if (defaultSort == null) {
                return;
            }
            descendingOrder = defaultSort == ColumnSort.DESCENDING;
        }
        sortColumns.remove(column);
        sortColumns.add(0, column);
        descending.put(column, descendingOrder);
        sort();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        for (final TableColumn column : sortColumns) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(column.getText()).append(getSortOrder(column) ? " descending" : " ascending");
        }
        return builder.toString();
    }
}
