package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu filled with the actions of a context each time it is shown; subclasses list the command
 * ids in order.
 */
public abstract class MenuContributor implements MenuSource, MenuProvider {

    @NotNull
    private final ActionMap context;

    protected MenuContributor(@NotNull ActionMap context) {
        this.context = context;
    }

    /**
     * Adds the entries in the order shown; ids without an action in the context are skipped.
     */
    protected abstract void populate(@NotNull ActionSet set);

    @Override
    public void populate(@NotNull Menu menu, @Nullable Point location) {
        final ActionSet set = new ActionSet(menu, context);
        populate(set);
        // Removes submenus that stayed empty.
        set.getMenu().getMenu();
    }

    @Override
    public void fill(@NotNull Menu menu) {
        populate(menu, null);
    }

    @Override
    public void menuDisposed(@NotNull Menu menu) {
        // The actions belong to the context and outlive the menu, so there is nothing to release.
    }
}
