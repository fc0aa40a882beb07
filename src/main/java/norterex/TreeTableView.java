package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree table as seen by the code that reads it.
 */
public interface TreeTableView {

    @NotNull
    Tree getTree();

    /**
     * The hidden root item, or null.
     */
    @Nullable
    AbstractTreeTableItem getRoot();

    /**
     * The items shown at top level.
     */
    @NotNull
    List getTopItems();

    @NotNull
    List getSelectedItems();

    @Nullable
    AbstractTreeTableItem getFocusedItem();
}
