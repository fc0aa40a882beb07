package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A painted cell of a tree row: the node's context, the height and whether the row is selected.
 */
public final class RowCell {
    @NotNull
    private final NodeContext node;
    private final int height;
    private final boolean selected;

    public RowCell(@NotNull NodeContext node, int height, boolean selected) {
        this.node = node;
        this.height = height;
        this.selected = selected;
    }

    @NotNull
    public NodeContext getNode() {
        return node;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelected() {
        return selected;
    }
}
