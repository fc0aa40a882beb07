/*
 * Builds a push button whose label gets a down triangle, and whose click shows the menu given to
 * setMenu just below it. The menu field is read on each click, so it may be set or replaced after
 * create.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A push button that drops down a menu below itself.
 */
public final class DropdownBuilder {
    @NotNull
    private final String label;
    @Nullable
    private Menu menu;

    public DropdownBuilder(@NotNull String label) {
        this.label = label;
    }

    public void setMenu(@NotNull Menu menu) {
        this.menu = menu;
    }

    @NotNull
    public Button create(@NotNull Composite parent) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(label + " \u25BE");
        button.addListener(SWT.Selection, e -> {
            // A menu that is missing or disposed makes the click do nothing.
            if (menu == null || menu.isDisposed()) {
                return;
            }
            final Rectangle bounds = button.getBounds();
            // Button bounds are relative to the parent, so the parent converts the button's
            // bottom-left corner to screen coordinates for the menu.
            final Point location = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(location);
            menu.setVisible(true);
        });
        return button;
    }
}
