package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored column state of a table: all column names, the visible ones, the sort columns and
 * the column order.
 */
public class Options {
    private List allColumns = Collections.emptyList();
    private List visibleColumns = Collections.emptyList();
    private List sortColumns = Collections.emptyList();
    private List order = Collections.emptyList();

    @NotNull
    public List getAllColumns() {
        return allColumns;
    }

    @NotNull
    public List getVisibleColumns() {
        return visibleColumns;
    }

    /** The sort columns, as {@link Column}s; empty if none were stored. */
    @NotNull
    public List getSortColumns() {
        return sortColumns;
    }

    @NotNull
    public List getOrder() {
        return order;
    }

    /** Stores the state; null sort columns keep the stored ones. */
    public void store(@NotNull List allColumns, @NotNull List visibleColumns, @Nullable List sortColumns, @NotNull List order) {
        this.allColumns = Collections.unmodifiableList(new ArrayList(allColumns));
        this.visibleColumns = Collections.unmodifiableList(new ArrayList(visibleColumns));
        if (sortColumns != null) {
            this.sortColumns = Collections.unmodifiableList(new ArrayList(sortColumns));
        }
        this.order = Collections.unmodifiableList(new ArrayList(order));
    }
}
