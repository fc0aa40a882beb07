/*
 * Wraps a FileTable and forwards each query to it at the moment of the call, so the items, the
 * count and the enabled state reflect the table's selection when asked, not when the wrapper was
 * made.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selected rows of a table, read when asked.
 */
public final class TableSelection {
    private final FileTable table;

    private TableSelection(@NotNull FileTable table) {
        this.table = table;
    }

    @NotNull
    public static TableSelection of(@NotNull FileTable table) {
        return new TableSelection(table);
    }

    @NotNull
    public List getSelectedItems() {
        return table.getSelection();
    }

    public int getSelectedCount() {
        return table.getSelectionCount();
    }

    public boolean isEnabled() {
        // The && short-circuits, so isEnabled is never asked of a table that is already disposed;
        // a disposed table counts as disabled.
        return !table.isDisposed() && table.isEnabled();
    }

    /**
     * The listener runs whenever the selection changes.
     */
    public void addListener(@NotNull Runnable listener) {
        table.addSelectionListener(listener);
    }
}
