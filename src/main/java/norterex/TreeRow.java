package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of a tree: the element it shows and its child rows.
 */
public final class TreeRow {
    @Nullable
    private Object value;
    @NotNull
    private final List<TreeRow> children = new ArrayList<>();

    public TreeRow(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    public void setValue(@Nullable Object value) {
        this.value = value;
    }

    /** The child rows in the order shown; changes go through setChildren. */
    @NotNull
    public List<TreeRow> getChildren() {
        return new ArrayList<>(children);
    }

    public void setChildren(@NotNull List<TreeRow> rows) {
        children.clear();
        children.addAll(rows);
    }
}
