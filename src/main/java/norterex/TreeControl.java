package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree widget showing the rows of a node list model, or the rows of a blame view in the columns
 * of its tree model; it keeps its own selection of rows.
 */
public class TreeControl extends SelectionModel<Object> {
    @NotNull
    private final Tree tree;
    /** Null for the tree of a blame view, whose rows are set later. */
    @Nullable
    private final NodeListModel model;
    private final Set<Object> selection = new HashSet<>();

    public TreeControl(@NotNull Composite parent, @NotNull NodeListModel model) {
        this.tree = new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
        this.model = model;
        tree.setItemCount(model.getRows().size());
        attach(tree);
        // The tree asks for the text of a row when it shows it: a commit's subject.
        tree.addListener(SWT.SetData, event -> {
            final TreeItem item = (TreeItem) event.item;
            final Object row = getItem(tree.indexOf(item));
            final String subject = row instanceof GraphRef ? ((GraphRef) row).getDescription() : null;
            item.setText(subject != null ? subject : String.valueOf(row));
        });
        // A click or an arrow key selects rows in the tree; the model takes the tree's selection.
        tree.addListener(SWT.Selection, event -> {
            final List<Object> chosen = new ArrayList<>();
            for (TreeItem item : tree.getSelection()) {
                final Object row = getItem(tree.indexOf(item));
                if (row != null) {
                    chosen.add(row);
                }
            }
            super.setSelection(true, chosen);
        });
    }

    /** Selects the rows in the model and in the tree. */
    @Override
    public void setSelection(boolean reveal, @NotNull Collection<?> rows) {
        super.setSelection(reveal, rows);
        showSelection(reveal);
    }

    /** Selects the model's selected rows in the tree. */
    private void showSelection(boolean reveal) {
        if (model == null || tree.isDisposed()) {
            return;
        }
        final List<TreeItem> items = new ArrayList<>();
        for (int i = 0; i < getCount() && i < tree.getItemCount(); i++) {
            if (isSelected(getItem(i))) {
                items.add(tree.getItem(i));
            }
        }
        tree.setSelection(items.toArray(new TreeItem[0]));
        if (reveal && !items.isEmpty()) {
            tree.showItem(items.get(0));
        }
    }

    /** The tree of a log shows the current rows again. */
    @Override
    public void refresh() {
        if (model != null && !tree.isDisposed()) {
            tree.setItemCount(getCount());
            tree.clearAll(true);
            showSelection(false);
        }
        super.refresh();
    }

    /**
     * The tree of a blame view: one column for each column of the model, the rows set later.
     */
    public TreeControl(@NotNull Composite parent, @NotNull BlameTreeModel model) {
        this.tree = new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
        this.model = null;
        for (Object column : model.getColumns()) {
            final TreeColumn treeColumn = new TreeColumn(tree, SWT.LEFT);
            treeColumn.setResizable(true);
            treeColumn.setWidth(column == model.getTreeColumn() ? 300 : 100);
        }
        tree.setHeaderVisible(false);
        attach(tree);
    }

    @NotNull
    public Tree getTree() {
        return tree;
    }

    @Nullable
    public NodeListModel getModel() {
        return model;
    }

    @Override
    protected boolean isSelected(Object row) {
        return selection.contains(row);
    }

    @Override
    protected void setSelected(Object row, boolean selected) {
        if (selected) {
            selection.add(row);
        } else {
            selection.remove(row);
        }
    }
}
