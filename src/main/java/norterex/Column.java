package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A sort column of a table: the column's id and whether it sorts in descending order.
 */
public final class Column {
    private final String id;
    private final boolean order;

    public Column(@NotNull String id, boolean order) {
        this.id = id;
        this.order = order;
    }

    @NotNull
    public String getId() {
        return id;
    }

    /** True for descending order. */
    public boolean getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return id + (order ? " (descending)" : "");
    }
}
