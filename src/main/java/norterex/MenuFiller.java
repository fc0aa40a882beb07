package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a popup menu with actions. The fill hook has several names: a subclass overrides one of
 * them; each default calls the next, the last adds nothing.
 */
public abstract class MenuFiller implements MenuSource {

    /** Fills the menu for the given selection; by default the selection is not looked at. */
    public void fillMenu(@NotNull MenuBuilder2 builder, @NotNull List selection) {
        fillMenu(builder);
    }

    protected void fillMenu(@NotNull MenuBuilder2 builder) {
        populateMenu(builder);
    }

    protected void populateMenu(@NotNull MenuBuilder2 builder) {
        populate(builder);
    }

    protected void populate(@NotNull MenuBuilder2 builder) {
        addButtons(builder);
    }

    protected void addButtons(@NotNull MenuBuilder2 builder) {
    }

    @Override
    public void populate(@NotNull Menu menu, @Nullable Point location) {
        final MenuBuilder2 builder = new MenuBuilder2(false, menu);
        fillMenu(builder);
        // Removes submenus that stayed empty.
        builder.getMenu();
    }

    @Override
    public void menuDisposed(@NotNull Menu menu) {
    }
}
