package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Sorts the items of a tree table by their values.
 */
public final class TreeSorter {

    private TreeSorter() {
    }

    public static void sort(@NotNull TreeTable table, @NotNull Comparator comparator, @NotNull TreeSortMode mode) {
        final AbstractTreeTableItem root = table.getRoot();
        if (root == null) {
            return;
        }
        root.sortChildren(comparator, mode == TreeSortMode.DEFAULT);
        table.refresh();
    }
}
