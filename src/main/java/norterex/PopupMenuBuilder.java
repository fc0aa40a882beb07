package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * Adds items to a popup menu; each item carries its action and the listener that handles it.
 */
public class PopupMenuBuilder {
    /** Key of the item data that holds the item's listener. */
    public static final String LISTENER_KEY = "commandListener";

    private final Menu menu;

    public PopupMenuBuilder(@NotNull Menu menu) {
        this.menu = menu;
    }

    @NotNull
    public MenuItem addItem(@NotNull Action action, @NotNull String label, @NotNull CommandListener listener) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(label);
        item.setData(action);
        item.setData(LISTENER_KEY, listener);
        return item;
    }

    /**
     * Adds a separator unless the menu is empty or already ends with one.
     */
    public void addSeparator() {
        final int count = menu.getItemCount();
        if (count == 0 || (menu.getItem(count - 1).getStyle() & SWT.SEPARATOR) != 0) {
            return;
        }
        new MenuItem(menu, SWT.SEPARATOR);
    }
}
