/*
 * Resolves the slash-separated path by matching item texts level by level from the tree's root
 * items and expands the item's ancestors. It then either lets the tree show the item or, for
 * centering, steps upward through the displayed rows to choose a top item about half a page above
 * it.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scrolls a tree to an item given by the path of item texts, e.g. "Local Branches/feature/x".
 */
public final class ScrollHelper {

    /**
     * Shows the item, expanding its parents, and with CENTER alignment in the middle of the tree;
     * then runs updateView. Nothing happens if no item has the path.
     */
    public void reveal(@NotNull String topicPath, @NotNull Alignment alignment, boolean expand, @NotNull Control control,
                       @NotNull Runnable updateView) {
        // Only trees are handled; for any other control, or a disposed one, the call returns early
        // and updateView is not run.
        if (!(control instanceof Tree) || control.isDisposed()) {
            return;
        }
        final Tree tree = (Tree) control;
        final TreeItem item = find(tree.getItems(), topicPath.split("/"), 0);
        if (item == null) {
            return;
        }
        for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
            parent.setExpanded(true);
        }
        if (expand) {
            item.setExpanded(true);
        }
        if (alignment == Alignment.CENTER) {
            // The row height is clamped to at least 1 so the division cannot be by zero; e.g. a
            // 200-pixel client area with 20-pixel rows gives 10 visible rows, so the loop steps
            // back up to 5 rows.
            final int itemHeight = Math.max(1, tree.getItemHeight());
            final int visible = tree.getClientArea().height / itemHeight;
            TreeItem top = item;
            for (int i = 0; i < visible / 2; i++) {
                final TreeItem previous = previousVisible(top);
                // When fewer rows lie above the item, stepping stops at the first row and that row
                // becomes the top item.
                if (previous == null) {
                    break;
                }
                top = previous;
            }
            tree.setTopItem(top);
        } else {
            tree.showItem(item);
        }
        updateView.run();
    }

    @Nullable
    private static TreeItem find(@NotNull TreeItem[] items, @NotNull String[] segments, int index) {
        // Each level takes the first child whose text equals the segment exactly; if the path
        // fails below that child, later siblings with the same text are not tried.
        for (TreeItem item : items) {
            if (item.getText().equals(segments[index])) {
                return index == segments.length - 1 ? item : find(item.getItems(), segments, index + 1);
            }
        }
        return null;
    }

    /**
     * Returns the row displayed just above the item: the last displayed descendant of the previous
     * sibling, or the parent when the item is the first among its siblings, which is null for the
     * first root item.
     */
    @Nullable
    private static TreeItem previousVisible(@NotNull TreeItem item) {
        final TreeItem parent = item.getParentItem();
        final TreeItem[] siblings = parent != null ? parent.getItems() : item.getParent().getItems();
        int index = -1;
        for (int i = 0; i < siblings.length; i++) {
            if (siblings[i] == item) {
                index = i;
                break;
            }
        }
        if (index <= 0) {
            return parent;
        }
        TreeItem previous = siblings[index - 1];
        // Descends only into expanded items that have children, because the children of collapsed
        // items are not displayed rows.
        while (previous.getExpanded() && previous.getItemCount() > 0) {
            previous = previous.getItem(previous.getItemCount() - 1);
        }
        return previous;
    }
}
