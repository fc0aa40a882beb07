package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Lays out the ref rows: the rows the filter keeps and that are not excluded, in sorter order.
 */
final class RefRowLayout {

    private RefRowLayout() {
    }

    @NotNull
    static List layout(@NotNull Collection rows, @NotNull RefRowSorter sorter, @NotNull RefRowFilter filter,
                       @NotNull Set excluded) {
        final List result = new ArrayList();
        for (Object row : rows) {
            if (filter.test(row) && !excluded.contains(row)) {
                result.add(row);
            }
        }
        result.sort(sorter);
        return result;
    }
}
