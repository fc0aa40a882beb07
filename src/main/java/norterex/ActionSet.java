package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a menu with the actions a context holds for command ids. Ids without an action in the
 * context are skipped; separators are inserted lazily by the menu builder.
 */
public final class ActionSet {

    private final ActionMenuBuilder menu;
    private final ActionMap context;

    public ActionSet(@NotNull Menu menu, @NotNull ActionMap context) {
        this(new ActionMenuBuilder(false, menu), context);
    }

    private ActionSet(@NotNull ActionMenuBuilder menu, @NotNull ActionMap context) {
        this.menu = menu;
        this.context = context;
    }

    /**
     * The context's action for the id, null if it has none.
     */
    @Nullable
    public ActionBase createAction(@NotNull Action id) {
        return context.getAction(id);
    }

    /**
     * Adds the context's action for the id; returns whether there was one.
     */
    public boolean add(@NotNull Action id) {
        final ActionBase action = context.getAction(id);
        if (action == null) {
            return false;
        }
        menu.addItem(action);
        return true;
    }

    /**
     * Adds the action itself; returns false for null.
     */
    public boolean add(@Nullable ActionBase action) {
        if (action == null) {
            return false;
        }
        menu.addItem(action);
        return true;
    }

    // addItem is the name most menus use for add.
    public boolean addItem(@NotNull Action id) {
        return add(id);
    }

    public boolean addItem(@Nullable ActionBase action) {
        return add(action);
    }

    public void addSeparator() {
        menu.refreshEmptyState();
    }

    /**
     * Ends the current group of entries: an entry added afterwards starts a new group, after a
     * separator.
     */
    public void finish() {
        menu.refreshEmptyState();
    }

    /**
     * A submenu with a localized label, filled from the same context. An empty submenu is removed
     * when the root menu is taken.
     */
    @NotNull
    public ActionSet addSubmenu(@NotNull String label) {
        return new ActionSet(menu.addLocalizedItem(label), context);
    }

    @NotNull
    public ActionMenuBuilder getMenu() {
        return menu;
    }
}
