package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows a tree control shows, with the model that paints them.
 */
public final class NodeListModel {
    @NotNull
    private final List rows;
    @NotNull
    private final TableRowRenderer model;

    public NodeListModel(@NotNull List rows, @NotNull TableRowRenderer model) {
        this.rows = rows;
        this.model = model;
    }

    @NotNull
    public List getRows() {
        return Collections.unmodifiableList(rows);
    }

    @NotNull
    public TableRowRenderer getModel() {
        return model;
    }
}
