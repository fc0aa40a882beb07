/*
 * Walks an item and its whole subtree depth-first, each parent before its children, using an
 * explicit stack instead of recursion. The constructor seeds the stack with the root, and each
 * next call pops one item and pushes its children.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Visits an item and all items below it, parents before their children.
 */
public final class TreeItemIterator implements Iterator {

    private final Deque<AbstractTreeTableItem> pending = new ArrayDeque<>();

    public TreeItemIterator(@NotNull AbstractTreeTableItem root) {
        pending.push(root);
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public Object next() {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        final AbstractTreeTableItem item = pending.pop();
        final List children = item.getChildren();
        // Children are pushed last to first so the first child is popped next: for children A, B,
        // C, the top of the stack becomes A. Every child must be an AbstractTreeTableItem, or the
        // cast fails.
        for (int i = children.size() - 1; i >= 0; i--) {
            pending.push((AbstractTreeTableItem) children.get(i));
        }
        return item;
    }
}
