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
    public void fillMenu(@NotNull ActionMenuBuilder builder, @NotNull List selection) {
        fillMenu(builder);
    }

    protected void fillMenu(@NotNull ActionMenuBuilder builder) {
        populateMenu(builder);
    }

    protected void populateMenu(@NotNull ActionMenuBuilder builder) {
        populate(builder);
    }

    protected void populate(@NotNull ActionMenuBuilder builder) {
        addButtons(builder);
    }

    protected void addButtons(@NotNull ActionMenuBuilder builder) {
    }

    @Override
    public void populate(@NotNull Menu menu, @Nullable Point location) {
        final ActionMenuBuilder builder = new ActionMenuBuilder(false, menu);
        fillMenu(builder);
        // Removes submenus that stayed empty.
        builder.getMenu();
    }

    @Override
    public void menuDisposed(@NotNull Menu menu) {
    }
}
