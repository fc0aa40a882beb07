/*
 * Static helpers that build popup menus and show them at a display point: below a control, below a
 * tool item, or at a given point. Each menu is a popup on a shell, filled through
 * MenuSource.populate, and reports its disposal through menuDisposed. A ContextMenuBuilder is
 * adapted through FillMenuAction. showMenu sets the location first, optionally arranges disposal
 * once the menu is hidden, then makes it visible.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public final class PopupMenus {

    private static final JdkLogger log = LoggerFactory.getLogger("q.menu");

    public static void showBelowControl(@NotNull Control control, @NotNull final Menu menu, final boolean autoDispose) {
        final Rectangle position = control.getBounds();
        // Bounds are relative to the parent, so their bottom-left corner is mapped from the parent
        // to the display. For example, bounds (10, 20, 80, 24) give parent point (10, 44).
        showMenu(menu, control.getDisplay().map(control.getParent(), null, position.x, position.y + position.height), autoDispose);
    }

    public static void showMenuFromControl(@NotNull Control control, @NotNull MenuSource callback) {
        // The menu is built with a null location and disposed once hidden.
        showBelowControl(control, createMenu(callback, control.getShell(), null), true);
    }

    private static void showBelowItem(@NotNull ToolItem item, @NotNull Menu menu, boolean autoDispose) {
        final Rectangle position = item.getBounds();
        showMenu(menu, item.getDisplay().map(item.getParent(), null, position.x, position.y + position.height), autoDispose);
    }

    public static void showFromProvider(@NotNull ToolItem item, @NotNull ContextMenuBuilder builder, @NotNull Shell shell) {
        showFromMenuSource(item, toMenuSource(builder), shell);
    }

    private static void showFromMenuSource(@NotNull ToolItem item, @NotNull MenuSource source, @NotNull Shell shell) {
        showBelowItem(item, createMenu(source, shell, null), true);
    }

    public static void disposeOnHide(@NotNull final Menu instance) {
        // Disposal is queued with asyncExec, so it happens after the Hide notification has
        // finished rather than during it.
        instance.addListener(SWT.Hide, event ->
                event.display.asyncExec(instance::dispose)
        );
    }

    public static void showAtProvider(@NotNull ContextMenuBuilder builder, @NotNull Point pointInControl, Shell shell) {
        // The point is used as the display location just as given, and populate receives null as
        // location.
        showAtPoint(toMenuSource(builder), pointInControl, shell);
    }

    public static void showAtPoint(@NotNull MenuSource source, @NotNull Point point, Shell shell) {
        showPopup(source, point, null, shell);
    }

    public static void showAtControl(@NotNull MenuSource scheme, @NotNull Point point, @NotNull Control control) {
        final Shell shell = control.getShell();
        // The point is converted to display coordinates for placement, while populate gets the
        // original control-relative point.
        showPopup(scheme, control.toDisplay(point), point, shell);
    }

    @NotNull
    private static MenuSource toMenuSource(@NotNull final ContextMenuBuilder filler) {
        return new FillMenuAction(filler);
    }

    @NotNull
    private static Menu createMenu(@NotNull final MenuSource callback, Shell shell, @Nullable final Point location) {
        final Menu menu = new Menu(shell, SWT.POP_UP);
        callback.populate(menu, location);
        // When the menu is disposed, including by disposeOnHide, the source gets menuDisposed.
        menu.addListener(SWT.Dispose, event ->
                callback.menuDisposed(menu)
        );
        return menu;
    }

    private static void showPopup(@NotNull MenuSource scheme, @NotNull Point screen, @Nullable Point location, @NotNull Shell shell) {
        final Menu instance = createMenu(scheme, shell, location);
        log.debug("Showing popup for shell " + Environment.toDebugString(shell));
        showMenu(instance, screen, true);
    }

    private static void showMenu(@NotNull Menu instance, @NotNull Point screen, final boolean autoDispose) {
        // The location is set before the menu is made visible.
        instance.setLocation(screen);
        if (autoDispose) {
            disposeOnHide(instance);
        }
        instance.setVisible(true);
    }
}
