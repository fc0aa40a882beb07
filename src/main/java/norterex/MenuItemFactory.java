package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates menu items and buttons for actions. Each follows the text and the enabled state of its
 * action (a menu item also its checked state) and invokes the action when selected.
 */
public final class MenuItemFactory {

    private static final String ACTION_KEY = "norterex.action";

    private MenuItemFactory() {
    }

    @NotNull
    public static MenuItem create(@NotNull ActionBase action, @NotNull Menu menu) {
        return createItem(action, menu);
    }

    @NotNull
    public static MenuItem add(@NotNull ActionBase action, @NotNull Menu menu) {
        return createItem(action, menu);
    }

    @NotNull
    public static MenuItem createItem(@NotNull ActionBase action, @NotNull Menu menu) {
        return createItem(action, menu, "");
    }

    /**
     * A menu item for the action in an alternative menu, e.g. one opened with a modifier key;
     * it shows the action's text followed by an ellipsis because the action asks for details.
     */
    @NotNull
    public static MenuItem createAlternativeItem(@NotNull ActionBase action, @NotNull Menu menu) {
        return createItem(action, menu, "...");
    }

    @NotNull
    private static MenuItem createItem(@NotNull ActionBase action, @NotNull Menu menu, @NotNull String suffix) {
        final int style = styleOf(action);
        final MenuItem item = new MenuItem(menu, style);
        final Runnable update = () -> {
            showKey(action, item, action.getText() + suffix);
            item.setEnabled(action.isEnabled());
            if (style != SWT.PUSH) {
                item.setSelection(action.isChecked());
            }
        };
        update.run();
        bind(action, item, update);
        item.addListener(SWT.Selection, e -> {
            // a radio item is also told when it loses its mark to another one
            if (style != SWT.RADIO || item.getSelection()) {
                action.invoke();
                // this item and the action's other widgets, e.g. tool bar items, show its state
                action.notifyChanged();
            }
        });
        return item;
    }

    /**
     * Shows the label and, in the menus of a window's menu bar, the action's key stroke, which runs
     * the item while its window is active (a pop-up menu's item only shows the label).
     */
    static void showKey(@NotNull ActionBase action, @NotNull MenuItem item, @NotNull String label) {
        Menu menu = item.getParent();
        while (menu.getParentMenu() != null) {
            menu = menu.getParentMenu();
        }
        final KeystrokeBinding key = (menu.getStyle() & SWT.BAR) != 0 ? action.getKeyBinding() : null;
        // the accelerator handler asks the item's action whether it runs
        item.setData(ACTION_KEY, action);
        // after the tab, SWT reads these keys by its own names
        item.setText(key != null ? label + "\t" + key.toString().replace("PageUp", "Page Up").replace("PageDown", "Page Down")
                .replace("Delete", "Del").replace("Esc", "ESC") : label);
        // the handler looks a letter up as upper case
        final int code = key == null ? 0 : Character.isLetter(key.getKeyCode()) ? Character.toUpperCase(key.getKeyCode()) : key.getKeyCode();
        AcceleratorHandler.addAccelerator(item, key != null ? key.getModifiers() | code : 0);
    }

    /** The style of an action's menu item: a checkable action's item shows its checked state, a radio action's item as one of its group. */
    static int styleOf(@NotNull ActionBase action) {
        return action.isRadio() ? SWT.RADIO : action.isCheckable() ? SWT.CHECK : SWT.PUSH;
    }

    @NotNull
    public static Button create(@NotNull ActionBase action, @NotNull Composite parent) {
        return createButton(action, parent);
    }

    @NotNull
    public static Button createButton(@NotNull ActionBase action, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        // An action without a text of its own shows an empty button until it gets one.
        button.setText(action.getText() != null ? Mnemonics.escape(action.getText()) : "");
        button.setEnabled(action.isEnabled());
        bind(action, button, () -> {
            button.setText(action.getText() != null ? Mnemonics.escape(action.getText()) : "");
            button.setEnabled(action.isEnabled());
        });
        button.addListener(SWT.Selection, e -> action.invoke());
        return button;
    }

    /**
     * The action a menu item was created for, or null for other items.
     */
    @Nullable
    public static ActionBase getAction(@NotNull MenuItem item) {
        final Object data = item.getData(ACTION_KEY);
        return data instanceof ActionBase ? (ActionBase) data : null;
    }

    private static void bind(@NotNull ActionBase action, @NotNull Widget widget, @NotNull Runnable update) {
        widget.setData(ACTION_KEY, action);
        action.addPropertyListener((PropertyListener) property -> {
            if (!widget.isDisposed()) {
                update.run();
            }
        });
    }
}
