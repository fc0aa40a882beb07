package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree of nodes ({@link PaintableTreeNode}, {@link IgnoreNode} or {@link TreeRow}) shown in an SWT tree,
 * with check marks, selection, a context menu and a filter on the shown nodes.
 */
public final class TreeWidget implements TreeContext {

    @NotNull
    private final Tree tree;
    @Nullable
    private final BranchTreeModel branchLabels;
    @Nullable
    private final TreeLabelSource rowLabels;
    @Nullable
    private final TreeRendererBase nodeLabels;
    private final Map<Object, TreeItem> items = new IdentityHashMap<>();
    private final Set<Object> checked = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<ActionBase> actions = new ArrayList<>();
    @Nullable
    private Object root;
    private boolean showRoot;
    @Nullable
    private Predicate<Object> filter;
    @Nullable
    private Runnable selectionListener;
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean hasContent = true;
    private boolean searchEnabled = true;
    private int updateDepth;

    private TreeWidget(@NotNull Tree tree, @Nullable BranchTreeModel branchLabels, @Nullable TreeLabelSource rowLabels,
                       @Nullable TreeRendererBase nodeLabels) {
        this.tree = tree;
        this.branchLabels = branchLabels;
        this.rowLabels = rowLabels;
        this.nodeLabels = nodeLabels;
        tree.addListener(SWT.Selection, e -> {
            if (e.detail == SWT.CHECK && e.item != null) {
                final Object node = e.item.getData();
                if (((TreeItem) e.item).getChecked()) {
                    checked.add(node);
                } else {
                    checked.remove(node);
                }
            }
            fireSelectionChanged();
        });
        // A key bound to an enabled action of the tree runs it.
        tree.addListener(SWT.KeyDown, e -> {
            for (ActionBase action : actions) {
                final KeystrokeBinding key = action.getKeyBinding();
                if (e.doit && key != null && key.matches(e) && action.isEnabled()) {
                    e.doit = false;
                    action.invoke();
                }
            }
        });
    }

    /**
     * Every tree selects several nodes (the branches view adds nodes to its selection and selects
     * all matches); the flag does not choose the selection mode.
     */
    @NotNull
    public static TreeWidget create(@NotNull Composite parent, boolean flag, @NotNull Point sizeHint, @NotNull Object labels) {
        final int style = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI
                          | (labels instanceof BranchTreeModel ? SWT.CHECK : SWT.NONE);
        final Tree tree = new Tree(parent, style);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = sizeHint.x;
        data.heightHint = sizeHint.y;
        tree.setLayoutData(data);
        return new TreeWidget(tree, labels instanceof BranchTreeModel ? (BranchTreeModel) labels : null,
                              labels instanceof TreeLabelSource ? (TreeLabelSource) labels : null,
                              labels instanceof TreeRendererBase ? (TreeRendererBase) labels : null);
    }

    @NotNull
    public Tree getControl() {
        return tree;
    }

    @NotNull
    public Tree getTreeControl() {
        return tree;
    }

    public boolean isDisposed() {
        return tree.isDisposed();
    }

    public void asyncExec(@NotNull Runnable runnable) {
        if (!tree.isDisposed()) {
            tree.getDisplay().asyncExec(() -> {
                if (!tree.isDisposed()) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Changes between this and {@link #endUpdate()} are shown once at the end.
     */
    public void beginUpdate() {
        if (updateDepth++ == 0) {
            tree.setRedraw(false);
        }
    }

    public void endUpdate() {
        if (--updateDepth == 0) {
            rebuild();
            tree.setRedraw(true);
        }
    }

    /**
     * Shows the root node and its subtree.
     */
    public void setRoot(@NotNull Object root) {
        this.root = root;
        this.showRoot = true;
        rebuild();
    }

    /**
     * Shows the subtrees of the root's children; the root itself stays hidden.
     */
    public void setRootNode(@NotNull Object root) {
        this.root = root;
        this.showRoot = false;
        rebuild();
    }

    @Nullable
    public Object getRoot() {
        return root;
    }

    /**
     * Shows only the nodes the predicate accepts, and their ancestors; null shows all.
     */
    public void setFilter(@Nullable Predicate<Object> filter) {
        this.filter = filter;
        rebuild();
    }

    public void setSearchEnabled(boolean enabled) {
        this.searchEnabled = enabled;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * Makes the node show, expanding its parents, and optionally selects it too.
     */
    public void add(@NotNull Object node, boolean expand) {
        final TreeItem item = items.get(node);
        if (item != null) {
            for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
                parent.setExpanded(true);
            }
            if (expand) {
                item.setExpanded(true);
            }
        }
    }

    /**
     * Adds the node to the selection.
     */
    public void addNode(@NotNull Object node) {
        final TreeItem item = items.get(node);
        if (item != null) {
            add(node, false);
            final List<TreeItem> selection = new ArrayList<>(List.of(tree.getSelection()));
            selection.add(item);
            tree.setSelection(selection.toArray(new TreeItem[0]));
        }
    }

    public void select(@NotNull Object node) {
        setSelection(Collections.singletonList(node));
    }

    public void setSelection(@NotNull Collection nodes) {
        final List<TreeItem> selection = new ArrayList<>();
        for (Object node : nodes) {
            final TreeItem item = items.get(node);
            if (item != null) {
                add(node, false);
                selection.add(item);
            }
        }
        tree.setSelection(selection.toArray(new TreeItem[0]));
        if (!selection.isEmpty()) {
            tree.showItem(selection.get(0));
        }
        fireSelectionChanged();
    }

    @NotNull
    public List getSelection() {
        final List result = new ArrayList();
        for (TreeItem item : tree.getSelection()) {
            result.add(item.getData());
        }
        return result;
    }

    @Nullable
    public Object getSelected() {
        final TreeItem[] selection = tree.getSelection();
        return selection.length > 0 ? selection[0].getData() : null;
    }

    /** The selected nodes, in the order shown. */
    @NotNull
    public Set getSelectedItems() {
        return new LinkedHashSet(getSelection());
    }

    public void setSelectionListener(@NotNull Runnable listener) {
        this.selectionListener = listener;
    }

    /** The listener runs on each selection change, besides the one set as selection listener. */
    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Runnable listener) {
        listeners.remove(listener);
    }

    private void fireSelectionChanged() {
        if (selectionListener != null) {
            selectionListener.run();
        }
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    /**
     * Without content the tree shows no rows at all, not even the root.
     */
    public void setHasContent(boolean hasContent) {
        if (this.hasContent != hasContent) {
            this.hasContent = hasContent;
            rebuild();
        }
    }

    /** The first node shown at the top, null when the tree is empty. */
    @Nullable
    public Object getFirstItem() {
        return tree.getItemCount() > 0 ? tree.getItem(0).getData() : null;
    }

    public boolean isExpanded(@NotNull Object node) {
        final TreeItem item = items.get(node);
        return item != null && item.getExpanded();
    }

    /**
     * Expands or collapses every shown node.
     */
    public void setExpandedAll(boolean expanded) {
        for (TreeItem item : items.values()) {
            if (!item.isDisposed()) {
                item.setExpanded(expanded);
            }
        }
    }

    /** Whether the tree control is visible on screen. */
    public boolean isShown() {
        return !tree.isDisposed() && tree.isVisible();
    }

    public void setChecked(@NotNull Object node, boolean value) {
        if (value) {
            checked.add(node);
        } else {
            checked.remove(node);
        }
        final TreeItem item = items.get(node);
        if (item != null && (tree.getStyle() & SWT.CHECK) != 0) {
            item.setChecked(value);
        }
    }

    public boolean isChecked(@NotNull Object node) {
        return checked.contains(node);
    }

    public void addAction(@NotNull ActionBase action) {
        actions.add(action);
    }

    /**
     * The menu source fills the context menu each time it opens.
     */
    public void setMenuListener(@NotNull MenuSource source) {
        final Menu menu = new Menu(tree);
        menu.addListener(SWT.Show, e -> {
            for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
                item.dispose();
            }
            final Point location = tree.getDisplay().getCursorLocation();
            source.populate(menu, location);
        });
        menu.addListener(SWT.Hide, e -> source.menuDisposed(menu));
        tree.setMenu(menu);
    }

    public void setMenuFiller(@NotNull MenuSource source) {
        setMenuListener(source);
    }

    /**
     * The section is asked on each double click (or Enter) on the tree, unless a section added
     * before it handled the event already.
     */
    public void addDragListener(@NotNull Section section) {
        tree.addListener(SWT.DefaultSelection, e -> e.doit = e.doit && !section.execute());
    }

    /**
     * Keeps the registry's "selection" up to date with the selected node.
     */
    public void addContextRegistry(@NotNull ContextRegistry registry) {
        addListener(() -> registry.set("selection", getSelected()));
        tree.addListener(SWT.FocusIn, e -> registry.set("selection", getSelected()));
    }

    /**
     * Shows the nodes again as they are now, keeping expansion and selection of nodes still there.
     */
    public void rebuild() {
        if (updateDepth > 0 || tree.isDisposed()) {
            return;
        }
        final Set<Object> expanded = new HashSet<>();
        for (Map.Entry<Object, TreeItem> entry : items.entrySet()) {
            if (!entry.getValue().isDisposed() && entry.getValue().getExpanded()) {
                expanded.add(entry.getKey());
            }
        }
        final List<Object> selected = getSelection();
        items.clear();
        tree.removeAll();
        if (root == null || !hasContent) {
            if (!selected.isEmpty()) {
                fireSelectionChanged();
            }
            return;
        }
        if (showRoot) {
            addItem(null, root, expanded);
        } else {
            for (Object child : childrenOf(root)) {
                addItem(null, child, expanded);
            }
        }
        setSelectionQuietly(selected);
        if (tree.getSelectionCount() != selected.size()) {
            fireSelectionChanged();
        }
    }

    private boolean addItem(@Nullable TreeItem parent, @NotNull Object node, @NotNull Set<Object> expanded) {
        final List<Object> children = childrenOf(node);
        final boolean accepted = filter == null || filter.test(node);
        final TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
        item.setData(node);
        item.setText(labelOf(node));
        applyRowStyle(item, node);
        if ((tree.getStyle() & SWT.CHECK) != 0) {
            item.setChecked(checked.contains(node));
        }
        boolean anyChild = false;
        for (Object child : children) {
            anyChild |= addItem(item, child, expanded);
        }
        if (!accepted && !anyChild) {
            item.dispose();
            return false;
        }
        items.put(node, item);
        if (expanded.contains(node) || filter != null) {
            item.setExpanded(true);
        }
        return true;
    }

    private void setSelectionQuietly(@NotNull List<Object> nodes) {
        final List<TreeItem> selection = new ArrayList<>();
        for (Object node : nodes) {
            final TreeItem item = items.get(node);
            if (item != null) {
                selection.add(item);
            }
        }
        tree.setSelection(selection.toArray(new TreeItem[0]));
    }

    @NotNull
    String labelOf(@NotNull Object node) {
        if (branchLabels != null && node instanceof PaintableTreeNode) {
            // A node that paints text of its own (a ref) shows that text, others their key; the
            // model's render paints the overlay (a ref's details), collectMenu the row itself.
            final TextRenderer painted = new TextRenderer();
            branchLabels.collectMenu((PaintableTreeNode) node, null, painted);
            if (!painted.getText().isEmpty()) {
                return painted.getText();
            }
            final String label = branchLabels.getLabel((PaintableTreeNode) node);
            if (label != null) {
                return label;
            }
        }
        if (rowLabels != null && node instanceof TreeRow) {
            final Object value = ((TreeRow) node).getValue();
            if (value == null) {
                return "";
            }
            final TextRenderer renderer = new TextRenderer();
            rowLabels.fillLabel(value, this::getDevice, renderer);
            return renderer.getText();
        }
        if (nodeLabels != null && node instanceof norterex.TreeItem) {
            // A node the tree's handler renders, e.g. an ignore file with how it decides about a path.
            final TextRenderer renderer = new TextRenderer();
            nodeLabels.applyChange((norterex.TreeItem) node, this, renderer);
            return renderer.getText();
        }
        return String.valueOf(node);
    }

    // A row's style from the label source: its foreground colour (the font stays the tree's).
    private void applyRowStyle(@NotNull TreeItem item, @NotNull Object node) {
        if (rowLabels != null && node instanceof TreeRow && ((TreeRow) node).getValue() != null) {
            final StyleInfo style = rowLabels.createImage(((TreeRow) node).getValue(), this::getDevice);
            if (style != null && style.getForeground() != null) {
                item.setForeground(style.getForeground());
            }
        }
    }

    @NotNull
    private org.eclipse.swt.graphics.Device getDevice() {
        return tree.getDisplay();
    }

    @NotNull
    static List<Object> childrenOf(@NotNull Object node) {
        if (node instanceof PaintableTreeNode) {
            return new ArrayList<>(((PaintableTreeNode) node).getChildren());
        }
        if (node instanceof IgnoreNode) {
            return new ArrayList<>(((IgnoreNode) node).getChildren());
        }
        if (node instanceof TreeRow) {
            return new ArrayList<>(((TreeRow) node).getChildren());
        }
        return Collections.emptyList();
    }

    @Nullable
    TreeItem findItem(@NotNull Object node) {
        return items.get(node);
    }
}
