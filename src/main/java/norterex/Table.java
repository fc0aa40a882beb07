package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Rows of text cells, written as aligned columns by TableWriter.
 */
public final class Table {
    private final List<String[]> rows = new ArrayList<>();

    public void addRow(@NotNull String... cells) {
        rows.add(cells.clone());
    }

    @NotNull
    public List<String[]> getRows() {
        return Collections.unmodifiableList(rows);
    }

    /** The width of the widest cell of each column. */
    @NotNull
    public int[] getColumnWidths() {
        int columns = 0;
        for (String[] row : rows) {
            columns = Math.max(columns, row.length);
        }
        int[] widths = new int[columns];
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                widths[i] = Math.max(widths[i], row[i].length());
            }
        }
        return widths;
    }
}
