package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the rows of a tree in line with its elements after they changed.
 */
public final class TreeUpdates {

    private TreeUpdates() {
    }

    /**
     * Rebuilds the child rows below the root from the sorter's children of each row's element.
     * A row whose key matches the key of a new element is reused, so it keeps its state.
     */
    public static void update(@NotNull TreeWidget tree, @NotNull ChildSorter sorter, @NotNull TreeDefaults keys) {
        updateRow((TreeRow) tree.getRoot(), sorter, keys);
        tree.rebuild();
    }

    private static void updateRow(@NotNull TreeRow row, @NotNull ChildSorter sorter, @NotNull TreeDefaults keys) {
        final Map<Object, TreeRow> oldRows = new HashMap<>();
        for (TreeRow child : row.getChildren()) {
            final Object key = keys.getKey(child);
            if (key != null) {
                oldRows.put(key, child);
            }
        }
        final List<TreeRow> rows = new ArrayList<>();
        for (Object element : sorter.getSortedChildren(row.getValue())) {
            TreeRow child = oldRows.get(element);
            if (child == null) {
                child = new TreeRow(element);
            } else {
                child.setValue(element);
            }
            updateRow(child, sorter, keys);
            rows.add(child);
        }
        row.setChildren(rows);
    }
}
