/*
 * Handles MenuDetect and Dispose events for a file table. On MenuDetect it stores the click point
 * on the table and shows at most one popup menu. Over the header it shows the rebuilt column menu.
 * Elsewhere it shows a hover menu if the table's mouse listener makes one for the point, otherwise
 * a new row menu filled by the row action handler. On Dispose it disposes the column and hover
 * menus.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the context menus of a table: the column menu over the header, the hyperlink menu over a
 * link, otherwise the row menu. Disposes the menus with the table.
 */
final class TableMenuListener implements Listener {

    private final FileTable table;

    TableMenuListener(@NotNull FileTable table) {
        this.table = table;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.Dispose) {
            disposeMenus();
        } else if (event.type == SWT.MenuDetect) {
            menuDetected(event);
        }
    }

    private void menuDetected(@NotNull Event event) {
        final Table control = table.getTable();
        // The event comes in display coordinates, and the header test and the row menu need
        // control coordinates.
        final Point point = control.toControl(event.x, event.y);
        table.lastClickPoint = point;

        final Rectangle clientArea = control.getClientArea();
        // The point is in the header when the header shows and the point lies in the band of
        // header height at the top of the client area.
        final boolean header = control.getHeaderVisible()
                               && point.y >= clientArea.y && point.y < clientArea.y + control.getHeaderHeight();
        if (header) {
            if (table.columnMenu != null) {
                table.rebuildColumnMenu();
                show(table.columnMenu, event);
            }
            return;
        }

        if (table.mouseListener != null) {
            // The old hover menu is disposed and the field cleared first. A non-null hoverMenu
            // after the mouse listener runs then means it made one for this point.
            if (table.hoverMenu != null && !table.hoverMenu.isDisposed()) {
                table.hoverMenu.dispose();
            }
            table.hoverMenu = null;
            table.mouseListener.handleEvent(event);
            if (table.hoverMenu != null) {
                show(table.hoverMenu, event);
                return;
            }
        }

        final MenuSource rowMenu = table.rowActionHandler;
        if (rowMenu != null) {
            final Menu menu = new Menu(control.getShell(), SWT.POP_UP);
            rowMenu.populate(menu, point);
            menu.addListener(SWT.Dispose, disposed -> rowMenu.menuDisposed(menu));
            // The Dispose listener is added before this test, so rowMenu.menuDisposed is called
            // for an empty menu too.
            if (menu.getItemCount() == 0) {
                menu.dispose();
                return;
            }
            // Disposed once hidden, after a selected item has run.
            menu.addListener(SWT.Hide, hidden -> menu.getDisplay().asyncExec(menu::dispose));
            show(menu, event);
        }
    }

    private static void show(@NotNull Menu menu, @NotNull Event event) {
        // Setting doit to false stops the control from showing its own menu as well.
        event.doit = false;
        menu.setLocation(event.x, event.y);
        menu.setVisible(true);
    }

    private void disposeMenus() {
        if (table.columnMenu != null && !table.columnMenu.isDisposed()) {
            table.columnMenu.dispose();
        }
        if (table.hoverMenu != null && !table.hoverMenu.isDisposed()) {
            table.hoverMenu.dispose();
        }
    }
}
