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
 * action and invokes the action when selected.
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
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        final Runnable update = () -> {
            item.setText(action.getText() + suffix);
            item.setEnabled(action.isEnabled());
        };
        update.run();
        bind(action, item, update);
        item.addListener(SWT.Selection, e -> action.invoke());
        return item;
    }

    @NotNull
    public static Button create(@NotNull ActionBase action, @NotNull Composite parent) {
        return createButton(action, parent);
    }

    @NotNull
    public static Button createButton(@NotNull ActionBase action, @NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        // An action without a text of its own shows an empty button until it gets one.
        button.setText(action.getText() != null ? action.getText() : "");
        button.setEnabled(action.isEnabled());
        bind(action, button, () -> {
            button.setText(action.getText() != null ? action.getText() : "");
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
