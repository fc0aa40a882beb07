package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Binds actions to controls: a key stroke that runs an action, and a context menu that offers one.
 */
public final class ActionBinder {

    private ActionBinder() {
    }

    /**
     * Runs the action when the key stroke is pressed in the control and the action is enabled.
     */
    public static void bindKey(@NotNull ActionBase action, @NotNull KeystrokeBinding key, @NotNull Control control) {
        control.addListener(SWT.KeyDown, event -> {
            if (key.matches(event) && action.isEnabled()) {
                event.doit = false;
                action.invoke();
            }
        });
    }

    /**
     * Shows a context menu with the action when the menu is requested on the control.
     */
    public static void bindMenu(@NotNull ActionBase action, @NotNull Control control) {
        control.addListener(SWT.MenuDetect, event -> {
            final ActionMenuBuilder builder = new ActionMenuBuilder(false, control.getShell());
            builder.addItem(action);
            final Menu menu = builder.getMenu();
            PopupMenus.disposeOnHide(menu);
            menu.setLocation(event.x, event.y);
            menu.setVisible(true);
        });
    }
}
