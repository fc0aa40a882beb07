package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An item of a tree table, showing one value. Its children are made from the children the table's
 * model gives for the value; items are kept for the same child values when they are reloaded.
 */
public abstract class AbstractTreeTableItem {

    @Nullable
    private Object value;
    @Nullable
    private AbstractTreeTableItem parent;
    @Nullable
    private List<TreeTableItem> children;
    @Nullable
    private TreeTable table;
    boolean expanded;

    protected AbstractTreeTableItem(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    @Nullable
    public Object getData() {
        return value;
    }

    public void setValue(@Nullable Object value) {
        this.value = value;
    }

    @Nullable
    public AbstractTreeTableItem getParent() {
        return parent;
    }

    /**
     * 0 for the items shown at top level, -1 for the hidden root.
     */
    public int getLevel() {
        int level = -1;
        for (AbstractTreeTableItem item = parent; item != null; item = item.parent) {
            level++;
        }
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @NotNull
    public List getChildren() {
        if (children == null) {
            children = new ArrayList<>();
            loadChildren();
        }
        return Collections.unmodifiableList(children);
    }

    /**
     * Reloads the children from the model and shows the item again.
     */
    public void update() {
        if (children == null) {
            children = new ArrayList<>();
        }
        loadChildren();
        if (table != null) {
            table.refresh();
        }
    }

    @Nullable
    TreeTable getTable() {
        return table;
    }

    void attach(@Nullable TreeTable table, @Nullable AbstractTreeTableItem parent) {
        this.table = table;
        this.parent = parent;
        if (children != null) {
            for (TreeTableItem child : children) {
                child.attach(table, this);
            }
        }
    }

    void sortChildren(@NotNull java.util.Comparator comparator, boolean recursive) {
        getChildren();
        children.sort((a, b) -> comparator.compare(a.getValue(), b.getValue()));
        if (recursive) {
            for (TreeTableItem child : children) {
                child.sortChildren(comparator, true);
            }
        }
    }

    private void loadChildren() {
        final List<TreeTableItem> old = new ArrayList<>(children);
        children.clear();
        if (table == null || value == null) {
            return;
        }
        for (Object childValue : table.getModel().getChildren(value)) {
            TreeTableItem child = null;
            for (TreeTableItem existing : old) {
                if (existing.getValue() == childValue) {
                    child = existing;
                    break;
                }
            }
            if (child == null) {
                child = new TreeTableItem(childValue);
            }
            child.attach(table, this);
            // A kept item's own children are reloaded too: a node moved below it (or away) shows there.
            final AbstractTreeTableItem kept = child;
            if (kept.children != null) {
                kept.loadChildren();
            }
            children.add(child);
        }
    }
}
