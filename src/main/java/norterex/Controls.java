package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for controls.
 */
public final class Controls {

    private Controls() {
    }

    /**
     * Scrolls a list back to its start and clears its selection, e.g. before it gets new content.
     */
    public static void reset(@NotNull Control control) {
        if (control.isDisposed()) {
            return;
        }
        if (control instanceof Table) {
            final Table table = (Table) control;
            table.deselectAll();
            if (table.getItemCount() > 0) {
                table.setTopIndex(0);
            }
        } else if (control instanceof Tree) {
            final Tree tree = (Tree) control;
            tree.deselectAll();
            if (tree.getItemCount() > 0) {
                tree.setTopItem(tree.getItem(0));
            }
        }
    }
}
