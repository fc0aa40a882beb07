package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

/**
 * A tree widget showing the rows of a node list model; it keeps its own selection of rows.
 */
public class TreeControl extends SelectionModel<Object> {
    @NotNull
    private final Tree tree;
    @NotNull
    private final NodeListModel model;
    private final Set<Object> selection = new HashSet<>();

    public TreeControl(@NotNull Composite parent, @NotNull NodeListModel model) {
        this.tree = new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
        this.model = model;
        tree.setItemCount(model.getRows().size());
    }

    @NotNull
    public Tree getTree() {
        return tree;
    }

    @NotNull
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
