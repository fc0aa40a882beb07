/*
 * Wraps an SWT Tree whose rows mirror a model of AbstractTreeTableItem objects below a root item
 * that is never shown. refresh rebuilds every TreeItem from the root's children and stores each
 * model item as the TreeItem's data, which findTreeItem later matches by identity. Drawing is
 * owner-drawn: MeasureItem and PaintItem hand each item's value to the TreeTableModel. Expansion
 * is kept in each item's expanded flag and copied both ways, so a rebuild keeps what the user
 * opened.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree widget showing the items below a hidden root item; the model gives the children and
 * draws the cells.
 */
public final class TreeTable implements TreeTableView {

    @NotNull
    private final Tree tree;
    @NotNull
    private final TreeTableModel model;
    private final List<TreeTableListener> listeners = new ArrayList<>();
    private final List<ExpansionListener> expansionListeners = new ArrayList<>();
    @Nullable
    private AbstractTreeTableItem root;
    @Nullable
    private ActionBase defaultAction;
    @Nullable
    private Section defaultActionHandler;
    @Nullable
    private ColorScheme colorScheme;

    private TreeTable(@NotNull Tree tree, @NotNull TreeTableModel model) {
        this.tree = tree;
        this.model = model;
        tree.addListener(SWT.MeasureItem, this::measure);
        // Clearing the FOREGROUND bit stops the platform drawing the item's text, so only the
        // model's painting in the PaintItem handler shows.
        tree.addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOREGROUND);
        tree.addListener(SWT.PaintItem, this::paint);
        tree.addListener(SWT.Expand, event -> setExpandedState(event, true));
        tree.addListener(SWT.Collapse, event -> setExpandedState(event, false));
        tree.addListener(SWT.Selection, event -> {
            // Listeners are iterated over a copy, so one can add or remove listeners while being
            // notified.
            for (TreeTableListener listener : new ArrayList<>(listeners)) {
                listener.selectionChanged(this);
            }
        });
        // Enter or a double-click reaches runDefaultAction.
        tree.addListener(SWT.DefaultSelection, event -> runDefaultAction());
    }

    @NotNull
    public static TreeTable create(@NotNull Composite parent, boolean multiSelection, @NotNull Point sizeHint, @NotNull TreeTableModel model) {
        // SWT.MULTI or SWT.SINGLE decides whether several rows can be selected.
        final Tree tree = new Tree(parent, SWT.BORDER | SWT.FULL_SELECTION | (multiSelection ? SWT.MULTI : SWT.SINGLE));
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = sizeHint.x;
        data.heightHint = sizeHint.y;
        tree.setLayoutData(data);
        return new TreeTable(tree, model);
    }

    @NotNull
    TreeTableModel getModel() {
        return model;
    }

    @NotNull
    @Override
    public Tree getTree() {
        return tree;
    }

    @NotNull
    public Control getControl() {
        return tree;
    }

    public void setHeaderVisible(boolean visible) {
        tree.setHeaderVisible(visible);
    }

    public void setLinesVisible(boolean visible) {
        tree.setLinesVisible(visible);
    }

    public void addListener(@NotNull TreeTableListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull TreeTableListener listener) {
        listeners.remove(listener);
    }

    public void addExpansionListener(@NotNull ExpansionListener listener) {
        expansionListeners.add(listener);
    }

    /**
     * The action run when an item is double-clicked or Enter is pressed, unless the handler
     * takes care of it.
     */
    public void setDefaultAction(@Nullable ActionBase action) {
        this.defaultAction = action;
    }

    public void setDefaultActionHandler(@Nullable Section handler) {
        this.defaultActionHandler = handler;
    }

    public void setColorScheme(@Nullable ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        // A null scheme leaves the tree's colors as they were and only stops paint from setting
        // the foreground.
        if (colorScheme != null) {
            tree.setBackground(colorScheme.getBackground());
            tree.setForeground(colorScheme.getForeground());
        }
        tree.redraw();
    }

    /**
     * Runs the runnable each time the selection changes.
     */
    public void execute(@NotNull Runnable runnable) {
        // The wrapping listener is not kept, so it cannot be removed again; it also runs after
        // setSelectedItems and hence after each refresh.
        listeners.add(table -> runnable.run());
    }

    public void setRedraw(boolean redraw) {
        tree.setRedraw(redraw);
    }

    @Nullable
    @Override
    public AbstractTreeTableItem getRoot() {
        return root;
    }

    public void setRoot(@Nullable AbstractTreeTableItem root) {
        if (this.root != null) {
            // The old root is detached before the new one is attached.
            this.root.attach(null, null);
        }
        this.root = root;
        if (root != null) {
            root.attach(this, null);
            root.update();
        } else {
            // Without a root the rebuild leaves an empty tree, since getTopItems is then empty.
            refresh();
        }
    }

    @NotNull
    @Override
    public List getTopItems() {
        return root != null ? root.getChildren() : Collections.emptyList();
    }

    /**
     * Shows the items again, with their expansion kept.
     */
    public void refresh() {
        if (tree.isDisposed()) {
            return;
        }
        // The selection is read before removeAll disposes the TreeItems and is set again
        // afterwards by model identity; items no longer in the model are dropped.
        final List<AbstractTreeTableItem> selected = getSelectedItems();
        // Redraw stays off during the rebuild, and the finally block turns it on again even if an
        // item fails to build.
        tree.setRedraw(false);
        try {
            tree.removeAll();
            for (Object child : getTopItems()) {
                createItem((AbstractTreeTableItem) child, null);
            }
            setSelectedItems(selected);
        } finally {
            tree.setRedraw(true);
        }
    }

    public void collapseAll() {
        for (Object item : getTopItems()) {
            // Both the model flags and the widget items are collapsed, so a later refresh keeps
            // them closed.
            collapse((AbstractTreeTableItem) item);
        }
        collapseTreeItems(tree.getItems());
    }

    public void setExpanded(@NotNull AbstractTreeTableItem item, boolean expanded) {
        // The flag is set even when no TreeItem exists yet, so the next refresh applies it.
        item.expanded = expanded;
        final TreeItem treeItem = findTreeItem(item);
        if (treeItem != null) {
            treeItem.setExpanded(expanded);
        }
    }

    @Nullable
    public AbstractTreeTableItem getItem(@NotNull TreeItem treeItem) {
        return (AbstractTreeTableItem) treeItem.getData();
    }

    @Nullable
    @Override
    public AbstractTreeTableItem getFocusedItem() {
        final TreeItem[] selection = tree.getSelection();
        // Uses the first entry of the widget's selection, or null when nothing is selected.
        return selection.length > 0 ? getItem(selection[0]) : null;
    }

    @NotNull
    @Override
    public List getSelectedItems() {
        final List<AbstractTreeTableItem> items = new ArrayList<>();
        for (TreeItem treeItem : tree.getSelection()) {
            final AbstractTreeTableItem item = getItem(treeItem);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public void setSelectedItems(@NotNull List items) {
        final List<TreeItem> treeItems = new ArrayList<>();
        for (Object item : items) {
            final TreeItem treeItem = findTreeItem((AbstractTreeTableItem) item);
            if (treeItem != null) {
                treeItems.add(treeItem);
            }
        }
        // An empty list clears the selection.
        tree.setSelection(treeItems.toArray(new TreeItem[0]));
        // A selection made by the program is told like one made by the user.
        for (TreeTableListener listener : new ArrayList<>(listeners)) {
            listener.selectionChanged(this);
        }
    }

    /**
     * The path from the top level to each selected item.
     */
    @NotNull
    public List getSelectionPaths() {
        final List<TreeItemPath> paths = new ArrayList<>();
        for (Object item : getSelectedItems()) {
            paths.add(new TreeItemPath((AbstractTreeTableItem) item));
        }
        return paths;
    }

    /**
     * Unlike setSelectedItems, this does not notify the listeners.
     */
    public void selectItem(@NotNull AbstractTreeTableItem item) {
        final TreeItem treeItem = findTreeItem(item);
        if (treeItem != null) {
            tree.setSelection(treeItem);
        }
    }

    public void showItem(@NotNull AbstractTreeTableItem item) {
        // The loop stops at the hidden root, whose parent is null; for item C below B below A
        // below the root it expands B, then A.
        for (AbstractTreeTableItem parent = item.getParent(); parent != null && parent.getParent() != null; parent = parent.getParent()) {
            setExpanded(parent, true);
        }
        final TreeItem treeItem = findTreeItem(item);
        if (treeItem != null) {
            tree.showItem(treeItem);
        }
    }

    private void createItem(@NotNull AbstractTreeTableItem item, @Nullable TreeItem parent) {
        // Top-level items hang on the Tree itself, deeper ones on their parent's TreeItem.
        final TreeItem treeItem = parent != null ? new TreeItem(parent, SWT.NONE) : new TreeItem(tree, SWT.NONE);
        treeItem.setData(item);
        final Object value = item.getValue();
        treeItem.setText(value != null ? model.getText(value) : "");
        for (Object child : item.getChildren()) {
            createItem((AbstractTreeTableItem) child, treeItem);
        }
        // The stored state is applied after the children are created.
        treeItem.setExpanded(item.expanded);
    }

    @Nullable
    private TreeItem findTreeItem(@NotNull AbstractTreeTableItem item) {
        return findTreeItem(tree.getItems(), item);
    }

    @Nullable
    private static TreeItem findTreeItem(@NotNull TreeItem[] treeItems, @NotNull AbstractTreeTableItem item) {
        for (TreeItem treeItem : treeItems) {
            // Matches by identity, depth first; each lookup may visit every TreeItem of the tree.
            if (treeItem.getData() == item) {
                return treeItem;
            }
            final TreeItem found = findTreeItem(treeItem.getItems(), item);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collapseTreeItems(@NotNull TreeItem[] treeItems) {
        for (TreeItem treeItem : treeItems) {
            // Children are collapsed before their parent.
            collapseTreeItems(treeItem.getItems());
            treeItem.setExpanded(false);
        }
    }

    private static void collapse(@NotNull AbstractTreeTableItem item) {
        item.expanded = false;
        for (Object child : item.getChildren()) {
            collapse((AbstractTreeTableItem) child);
        }
    }

    private void setExpandedState(@NotNull Event event, boolean expanded) {
        final AbstractTreeTableItem item = event.item != null ? getItem((TreeItem) event.item) : null;
        if (item == null) {
            return;
        }
        // The user's expand or collapse is stored in the model so refresh keeps it.
        item.expanded = expanded;
        for (ExpansionListener listener : new ArrayList<>(expansionListeners)) {
            if (expanded) {
                listener.itemExpanded(item);
            } else {
                listener.itemCollapsed(item);
            }
        }
    }

    private void measure(@NotNull Event event) {
        final AbstractTreeTableItem item = getItem((TreeItem) event.item);
        // Items without a value are left to the default measuring.
        if (item != null && item.getValue() != null) {
            model.measure(item.getValue(), event);
        }
    }

    private void paint(@NotNull Event event) {
        final AbstractTreeTableItem item = getItem((TreeItem) event.item);
        if (item == null || item.getValue() == null) {
            return;
        }
        final boolean selected = (event.detail & SWT.SELECTED) != 0;
        // Selected rows keep the platform's selection foreground; other rows get the scheme's
        // foreground before the model paints.
        if (colorScheme != null && !selected) {
            event.gc.setForeground(colorScheme.getForeground());
        }
        model.paint(item.getValue(), event, selected);
    }

    private void runDefaultAction() {
        // A handler whose execute returns true has dealt with the event, and the default action is
        // skipped; otherwise the action runs only while enabled.
        if (defaultActionHandler != null && defaultActionHandler.execute()) {
            return;
        }
        if (defaultAction != null && defaultAction.isEnabled()) {
            defaultAction.execute();
        }
    }
}
