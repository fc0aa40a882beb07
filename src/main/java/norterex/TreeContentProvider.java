package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a tree shows of its rows: labels, icons and styles from the label source, and the keys by
 * which rows are found again after an update.
 */
public final class TreeContentProvider implements TreeLabelSource {
    @NotNull
    private final TreeLabelSource labels;
    @NotNull
    private final TreeDefaults keys;

    public TreeContentProvider(@NotNull TreeLabelSource labels, @NotNull TreeDefaults keys) {
        this.labels = labels;
        this.keys = keys;
    }

    @Nullable
    public Object getKey(@NotNull TreeRow row) {
        return keys.getKey(row);
    }

    @Override
    public void fillIcon(Object element, Renderer renderer) {
        labels.fillIcon(element, renderer);
    }

    @Override
    public void fillLabel(Object element, TreeItemCell cell, Renderer renderer) {
        labels.fillLabel(element, cell, renderer);
    }

    @Override
    @Nullable
    public StyleInfo createImage(Object element, TreeItemCell cell) {
        return labels.createImage(element, cell);
    }
}
