package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the check state of the rows of a table outside of the table.
 */
public abstract class SelectionAdapterBase {

    protected abstract boolean isItemSelected(Object item);

    protected abstract void setItemSelected(Object item, boolean selected);

    /**
     * The hook through which the table's menu checks and unchecks rows.
     */
    @NotNull
    public final RowHook getRowHook(@NotNull FileTable table) {
        return new RowHook(this, table);
    }
}
