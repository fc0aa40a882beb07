package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a table to the selection adapter that keeps the check state of its rows.
 */
public final class RowHook {
    @NotNull
    final SelectionAdapterBase adapter;
    @NotNull
    final FileTable table;

    RowHook(@NotNull SelectionAdapterBase adapter, @NotNull FileTable table) {
        this.adapter = adapter;
        this.table = table;
    }
}
