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
    private final GraphModel2 model;

    public NodeListModel(@NotNull List rows, @NotNull GraphModel2 model) {
        this.rows = rows;
        this.model = model;
    }

    @NotNull
    public List getRows() {
        return Collections.unmodifiableList(rows);
    }

    @NotNull
    public GraphModel2 getModel() {
        return model;
    }
}
