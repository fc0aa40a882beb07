package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * The action items of one menu, whose texts and enabled states are read from their actions again
 * on update.
 */
public final class MenuItemGroup {

    private final List<MenuItem> items = new ArrayList<>();

    private MenuItemGroup() {
    }

    @NotNull
    public static MenuItemGroup create() {
        return new MenuItemGroup();
    }

    public void add(@NotNull MenuItem item) {
        items.add(item);
    }

    /** Drops disposed items and shows the current text and enabled state of the others. */
    public void update() {
        items.removeIf(MenuItem::isDisposed);
        for (MenuItem item : items) {
            final ActionBase action = MenuItemFactory.getAction(item);
            if (action != null) {
                final String text = action.getText();
                if (text != null && !item.getText().startsWith(text)) {
                    item.setText(text);
                }
                item.setEnabled(action.isEnabled());
            }
        }
    }
}
