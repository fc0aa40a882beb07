package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The columns of a tree table in display order, and the one of them that draws the tree.
 */
public final class TreeTableColumns {

    @NotNull
    private final List<Object> columns;
    @NotNull
    private final TreeRendererBase treeColumn;

    public TreeTableColumns(@NotNull List<?> columns, @NotNull TreeRendererBase treeColumn) {
        this.columns = Collections.unmodifiableList(new ArrayList<>(columns));
        this.treeColumn = treeColumn;
    }

    @NotNull
    public List<Object> getColumns() {
        return columns;
    }

    @NotNull
    public TreeRendererBase getTreeColumn() {
        return treeColumn;
    }
}
