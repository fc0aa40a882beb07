/*
 * Acts on the focus control of the current display rather than on a fixed table, so one instance
 * serves any table. It does nothing without focus, on a non-table control, or on a table with zero
 * or several columns.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Stretches the only column of the focused table to the table's client width.
 */
final class SingleColumnResizeAction extends ActionBase {

    SingleColumnResizeAction() {
        super("Resize Column");
    }

    @Override
    protected void execute() {
        // Display.getCurrent() is null off the UI thread, which leaves focus null and ends the
        // action.
        final Display display = Display.getCurrent();
        final Control focus = display != null ? display.getFocusControl() : null;
        if (!(focus instanceof Table)) {
            return;
        }

        final Table table = (Table) focus;
        final TableColumn[] columns = table.getColumns();
        if (columns.length != 1) {
            return;
        }
        columns[0].setWidth(table.getClientArea().width);
    }
}
