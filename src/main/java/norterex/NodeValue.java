package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows a view had selected and focused, and its first visible row, kept while another
 * repository is shown so they can be restored.
 */
public final class NodeValue {

    @NotNull
    private final List<Object> selectedRows;
    @Nullable
    private final Object focusedRow;
    private final int topIndex;

    public NodeValue(@NotNull List<?> selectedRows, @Nullable Object focusedRow, int topIndex) {
        this.selectedRows = Collections.unmodifiableList(new ArrayList<>(selectedRows));
        this.focusedRow = focusedRow;
        this.topIndex = topIndex;
    }

    @NotNull
    public List<Object> getSelectedRows() {
        return selectedRows;
    }

    @Nullable
    public Object getFocusedRow() {
        return focusedRow;
    }

    public int getTopIndex() {
        return topIndex;
    }
}
