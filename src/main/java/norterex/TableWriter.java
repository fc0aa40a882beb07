package norterex;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Writes items as a text table, one row per item.
 */
public final class TableWriter {

    private TableWriter() {
    }

    /**
     * A table of two columns, the key and the value of each item.
     *
     * @param sort whether the rows are ordered by the comparator rather than as given
     */
    @NotNull
    public static <T> Table format(@NotNull List<T> items, @NotNull Comparator<? super T> order, @NotNull Function<T, String> key,
                                   @NotNull Function<T, String> value, boolean sort) {
        List<T> rows = new ArrayList<>(items);
        if (sort) {
            rows.sort(order);
        }
        Table table = new Table();
        for (T item : rows) {
            table.addRow(String.valueOf(key.apply(item)), String.valueOf(value.apply(item)));
        }
        return table;
    }

    /**
     * Writes the rows with the columns padded to equal width.
     *
     * @param padLast whether the last column is padded too
     */
    public static void write(@NotNull Table table, @NotNull PrintWriter writer, boolean padLast) {
        int[] widths = table.getColumnWidths();
        for (String[] row : table.getRows()) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                if (i > 0) {
                    line.append(' ');
                }
                line.append(row[i]);
                if (i < row.length - 1 || padLast) {
                    for (int pad = row[i].length(); pad < widths[i]; pad++) {
                        line.append(' ');
                    }
                }
            }
            writer.println(line);
        }
        writer.flush();
    }
}
