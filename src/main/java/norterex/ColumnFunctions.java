package norterex;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Derives a table's columns from its rows.
 */
final class ColumnFunctions {

    private ColumnFunctions() {
    }

    /**
     * After each refresh the function gets the table's rows and returns the column definitions to
     * show; the columns are rebuilt only when they differ. With autoPack the columns are also
     * recomputed when only the row data changed.
     */
    static void install(@NotNull FileTable table, @NotNull Function columnFunction, boolean autoPack) {
        final Runnable update = () -> {
            final List columns = (List) columnFunction.apply(table.getRows());
            if (!columns.equals(table.getColumns())) {
                table.setColumnDefs(columns);
            }
        };
        table.addRefreshListener(update);
        if (autoPack) {
            table.addDataChangedListener(update);
        }
    }
}
