/*
 * Builds an SWT menu out of actions, info lines, disabled labels and cascade submenus. The root is
 * a popup on a shell or a given menu; each submenu is a nested builder kept in items. Separators
 * are added lazily. refreshEmptyState marks a group boundary, and ensureSeparator then emits one
 * separator just before the next entry of any kind. Once filling is done, callers use getMenu on
 * the root, which prunes empty submenus and calls groupState.update, or use disposeIfEmpty and
 * disableIfEmpty on a submenu.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("CanBeFinal")
public final class ActionMenuBuilder {

    /**
     * Holds only the submenu builders created by addSubmenu, so disposeEmptySubmenus can walk the
     * tree; plain items are not listed here.
     */
    private final List<ActionMenuBuilder> items;
    private final boolean      alternateItems;
    private final MenuItem     parentItem;
    private final Menu         menu;
    /**
     * Receives every action item made through insertItem; update is called on it at the end of
     * disposeEmptySubmenus.
     */
    private       MenuItemGroup groupState = MenuItemGroup.create();
    /**
     * True when a separator is owed before the next entry; ensureSeparator consumes it.
     */
    private       boolean      dirty;

    public ActionMenuBuilder(boolean alternativeLabels, @NotNull final Shell shell) {
        // Root builder for a new popup menu owned by the shell; it has no parentItem.
        this(alternativeLabels, new Menu(shell, SWT.POP_UP));
    }

    public ActionMenuBuilder(boolean alternativeLabels, @NotNull final Menu menu) {
        this(alternativeLabels, menu, null);
    }

    private ActionMenuBuilder(boolean alternativeLabels, @NotNull final MenuItem parentItem) {
        // Submenu builder: its menu is created as a drop-down of the cascade item and remembers
        // that item for disabling or disposal.
        this(alternativeLabels, new Menu(parentItem), parentItem);
    }

    private ActionMenuBuilder(final boolean alternativeLabels, @NotNull final Menu menu, @Nullable MenuItem parentItem) {
        this.items = new ArrayList<>();
        this.parentItem = parentItem;
        this.alternateItems = alternativeLabels;
        this.menu = menu;
    }

    public boolean isEmpty() {
        return menu.getItemCount() == 0;
    }

    public void refreshEmptyState() {
        // A group boundary only counts once the menu has entries. For example, after three items
        // the next add puts a separator first, while on an empty menu no leading separator
        // appears.
        this.dirty = menu.getItemCount() > 0;
    }

    public void addDefaultItem(@NotNull final ActionBase action) {
        insertItem(action, true);
    }

    public void addItem(@NotNull final ActionBase action) {
        insertItem(action, false);
    }

    public void addItemIfPresent(@Nullable final ActionBase action) {
        // A null action returns before ensureSeparator, so an owed separator stays pending for the
        // next real entry.
        if (action == null) {
            return;
        }
        insertItem(action, false);
    }

    public void add(@Nullable final ActionBase action) {
        addItemIfPresent(action);
    }

    /**
     * Adds a disabled item that only shows the text as it is.
     */
    public void addInfoItem(String text) {
        ensureSeparator();

        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(Mnemonics.escape(text));
        item.setEnabled(false);
    }

    /**
     * Disables the cascade item of a submenu that got no items.
     */
    public void disableIfEmpty() {
        if (parentItem != null) {
            // Root builders have no cascade item, so for them this does nothing.
            parentItem.setEnabled(!isEmpty());
        }
    }

    /**
     * Removes separators at the start and end of the menu and all but one of adjacent separators.
     */
    public void cleanUpSeparators() {
        // Starting as true makes a leading separator count as a duplicate. Example: [sep, A, sep,
        // sep, B, sep] loses the first separator and the second of the pair, giving [A, sep, B,
        // sep].
        boolean previousSeparator = true;
        for (MenuItem item : menu.getItems()) {
            final boolean separator = (item.getStyle() & SWT.SEPARATOR) != 0;
            if (separator && previousSeparator) {
                item.dispose();
                continue;
            }
            previousSeparator = separator;
        }
        // After the loop at most one separator can remain at the end; in the example above it is
        // removed, leaving [A, sep, B].
        final int count = menu.getItemCount();
        if (count > 0 && (menu.getItem(count - 1).getStyle() & SWT.SEPARATOR) != 0) {
            menu.getItem(count - 1).dispose();
        }
    }

    public ActionMenuBuilder addLocalizedItem(String id) {
        // Creates a cascade submenu, not an action item, labelled with the menuItem text looked up
        // for id.
        return this.addSubmenu(Localization.getText(id, TextType.menuItem, menu.getShell()));
    }

    public ActionMenuBuilder addSubmenu(String labelId) {
        // The label is set as given, with no lookup or escaping. The new builder starts with no
        // owed separator and reuses this builder's alternateItems choice.
        ensureSeparator();

        final MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
        final ActionMenuBuilder submenu = new ActionMenuBuilder(alternateItems, menuItem);
        items.add(submenu);
        menuItem.setMenu(submenu.menu);
        menuItem.setText(labelId);
        return submenu;
    }

    public void addHeader(String text) {
        addLabel(MenuKeys.headerKey(text));
    }

    public void addLabel(String key) {
        // The key must contain non-whitespace text.
        Assertions.assertTrue(StringHelpers.trimToNull(key) != null);

        String title = Localization.getText(key, TextType.menuItem, menu.getShell());
        final int tab = title.indexOf('\t');
        // On Mac, when the text holds a tab, only the part before the tab is escaped and the part
        // from the tab on is kept as it is. Otherwise the whole text is escaped.
        if (UiPlatform.isMac() && tab >= 0) {
            title = Mnemonics.escape(title.substring(0, tab)) + title.substring(tab);
        } else {
            title = Mnemonics.escape(title);
        }

        ensureSeparator();

        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(title);
        item.setEnabled(false);
    }

    @NotNull
    public Menu getMenu() {
        // Only valid on the root builder; empty submenus are removed before the menu is handed
        // out.
        Assertions.assertTrue(parentItem == null);
        disposeEmptySubmenus();
        return menu;
    }

    @Nullable
    public Menu disposeIfEmpty() {
        // An empty submenu is removed together with its cascade item, and the caller gets null. A
        // non-empty menu is returned unchanged.
        if (isEmpty()) {
            menu.dispose();
            if (parentItem != null) {
                parentItem.dispose();
            }
            return null;
        }
        return menu;
    }

    private void disposeEmptySubmenus() {
        // An empty menu is left alone, and groupState.update is not called for it.
        if (menu.getItemCount() == 0) {
            return;
        }
        for (ActionMenuBuilder it : this.items) {
            // a submenu that removed itself when it stayed empty is gone already
            if (it.menu.isDisposed()) {
                continue;
            }
            // A submenu that is still empty loses its cascade item; non-empty ones are pruned
            // recursively.
            if (it.menu.getItemCount() == 0) {
                it.parentItem.dispose();
                continue;
            }
            it.disposeEmptySubmenus();
        }
        groupState.update();
    }

    /**
     * The flag makes the new item the menu's default item.
     */
    private void insertItem(ActionBase item, boolean id) {
        ensureSeparator();
        MenuItem result = createItem(item);
        groupState.add(result);
        if (id) {
            // A second default item in the same menu fails the assertion.
            Assertions.assertTrue(menu.getDefaultItem() == null, "only one default menu item allowed");
            menu.setDefaultItem(result);
        }
    }

    private MenuItem createItem(ActionBase item) {
        // alternateItems, fixed at construction, chooses which MenuItemFactory method builds every
        // action item of this builder and its submenus.
        return alternateItems
                ? MenuItemFactory.createAlternativeItem(item, menu)
                : MenuItemFactory.createItem(item, menu);
    }

    private void ensureSeparator() {
        if (!dirty) return;

        // The separator is only emitted when the next entry is actually added, so a group boundary
        // at the very end adds nothing.
        new MenuItem(menu, SWT.SEPARATOR);
        dirty = false;
    }
}
