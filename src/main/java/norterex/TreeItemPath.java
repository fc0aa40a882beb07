/*
 * Records the items from a top-level item down to a given item, ordered top-down, for indexed
 * access.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items from a top-level item down to an item of a tree table.
 */
public final class TreeItemPath {

    @NotNull
    private final List<AbstractTreeTableItem> items;

    TreeItemPath(@NotNull AbstractTreeTableItem item) {
        final List<AbstractTreeTableItem> path = new ArrayList<>();
        // The walk stops at the item without a parent, so that root is left out. For root > A > B,
        // starting at B collects B, A, and reversing gives A, B. Starting at the root gives an
        // empty path.
        for (AbstractTreeTableItem current = item; current != null && current.getParent() != null; current = current.getParent()) {
            path.add(current);
        }
        Collections.reverse(path);
        this.items = path;
    }

    public int getLength() {
        return items.size();
    }

    @NotNull
    public AbstractTreeTableItem getItem(int index) {
        return items.get(index);
    }
}
