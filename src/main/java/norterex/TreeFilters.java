/*
 * Turns keystrokes on a tree into a type-ahead query and applies it in one of two ways: attach
 * filters a TreeWidget down to the matching nodes, while install selects and reveals the first
 * matching item of a plain Tree. Both go through listen, whose StringBuilder is captured by one
 * KeyDown listener per tree, so each tree keeps its own query for as long as the listener lives.
 * Keys that change the query are consumed with doit set to false, so the tree does not also act on
 * them.
 */
package norterex;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects a {@link TreeFilter} to a tree: typed characters build the query, Backspace shortens
 * it and Escape clears it.
 */
public final class TreeFilters {

    private TreeFilters() {
    }

    /**
     * The widget shows only the nodes matching the query, and their ancestors.
     */
    public static void attach(@NotNull TreeWidget tree, @NotNull TreeFilter filter) {
        listen(tree.getTreeControl(), query -> {
            // An empty query, reached by Escape or by deleting the last character, removes the
            // filter so that every node shows again.
            if (query.isEmpty()) {
                tree.setFilter(null);
            } else {
                final Predicate predicate = filter.createFilter(query);
                // The predicate is built once for each change of the query and then reused for
                // every node the widget tests.
                tree.setFilter(node -> predicate.test(filter.getItemText(node)));
            }
        });
    }

    /**
     * The first item matching the query is selected.
     */
    public static void install(@NotNull TreeTable treeView, @NotNull TreeFilter filter) {
        final Tree tree = treeView.getTree();
        listen(tree, query -> {
            // An empty query leaves the current selection as it is.
            if (query.isEmpty()) {
                return;
            }
            final Predicate predicate = filter.createFilter(query);
            final TreeItem match = find(tree.getItems(), predicate, filter);
            if (match != null) {
                tree.setSelection(match);
                tree.showItem(match);
            }
        });
    }

    /**
     * Searches depth-first in tree order, testing an item before its children and its children
     * before its next sibling, so the first match is the topmost one. Items without data are not
     * tested themselves, but their children still are.
     */
    @Nullable
    private static TreeItem find(@NotNull TreeItem[] items, @NotNull Predicate predicate, @NotNull TreeFilter filter) {
        for (TreeItem item : items) {
            if (item.getData() != null && predicate.test(filter.getItemText(item.getData()))) {
                return item;
            }
            final TreeItem child = find(item.getItems(), predicate, filter);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private interface QueryListener {
        void queryChanged(@NotNull String query);
    }

    private static void listen(@NotNull Tree tree, @NotNull QueryListener listener) {
        final StringBuilder query = new StringBuilder();
        tree.addListener(SWT.KeyDown, (Event e) -> {
            if (e.keyCode == SWT.ESC) {
                // Escape with an empty query is not consumed and is left to the tree's normal
                // handling.
                if (query.length() > 0) {
                    query.setLength(0);
                    listener.queryChanged("");
                    e.doit = false;
                }
            } else if (e.keyCode == SWT.BS) {
                if (query.length() > 0) {
                    query.setLength(query.length() - 1);
                    listener.queryChanged(query.toString());
                    e.doit = false;
                }
            } else if (e.character >= ' ' && e.character != SWT.DEL && (e.stateMask & (SWT.CTRL | SWT.ALT | SWT.COMMAND)) == 0) {
                query.append(e.character);
                listener.queryChanged(query.toString());
                e.doit = false;
            }
        });
    }
}
