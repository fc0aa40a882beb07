package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The menus of a window's menu bar, left to right, and how they are shown as the window's SWT
 * menu bar.
 */
public final class MenuBar {

    private final List<Menu> menus = new ArrayList<>();
    private final List<ObjectChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void add(@NotNull Menu menu) {
        menus.add(menu);
        fireChanged();
    }

    /**
     * Told each time a menu is added to the bar.
     */
    public void addListener(@NotNull ObjectChangeListener listener) {
        listeners.add(listener);
    }

    private void fireChanged() {
        for (ObjectChangeListener listener : listeners) {
            listener.notifyChanged(this);
        }
    }

    /**
     * Shows the menus in the given SWT menu, with the actions of the context; the named sections
     * are filled by the contribution each time the menus are built.
     */
    public void add(@NotNull ActionMap context, @NotNull MenuContribution contribution, @NotNull org.eclipse.swt.widgets.Menu target) {
        final Shell shell = target.getShell();
        final MenuParams params = new MenuParams();
        for (Menu menu : menus) {
            putSections(menu, params, contribution);
        }
        for (Menu menu : menus) {
            addCascade(target, menu, shell, context, params);
        }
    }

    private static void putSections(@NotNull Menu menu, @NotNull MenuParams params, @NotNull MenuContribution contribution) {
        for (Object entry : menu.getEntries()) {
            if (entry instanceof Menu) {
                putSections((Menu)entry, params, contribution);
            } else if (entry instanceof Menu.Section) {
                final String name = ((Menu.Section)entry).getName();
                params.put(name, target -> {
                    final MenuSection section = new MenuSection();
                    contribution.fill(name, section);
                    section.refreshEmptyState();
                    fillSection(((MenuShowEvent)target).getMenu(), section);
                });
            }
        }
    }

    private static void fillSection(@NotNull org.eclipse.swt.widgets.Menu target, @NotNull MenuSection section) {
        if (section.showsEmpty()) {
            final MenuItem empty = new MenuItem(target, SWT.PUSH);
            empty.setText(MenuSection.EMPTY_LABEL);
            empty.setEnabled(false);
            return;
        }
        for (Object item : section.getItems()) {
            if (item instanceof MenuSection) {
                final MenuSection child = (MenuSection)item;
                child.refreshEmptyState();
                final MenuItem cascade = new MenuItem(target, SWT.CASCADE);
                cascade.setText(child.getLabel());
                final org.eclipse.swt.widgets.Menu dropDown = new org.eclipse.swt.widgets.Menu(target.getShell(), SWT.DROP_DOWN);
                cascade.setMenu(dropDown);
                fillSection(dropDown, child);
            } else if (item instanceof ActionBase) {
                final ActionBase action = (ActionBase)item;
                final MenuItem menuItem = new MenuItem(target, SWT.PUSH);
                menuItem.setText(String.valueOf(action.getText()));
                menuItem.addListener(SWT.Selection, event -> action.execute());
            } else {
                new MenuItem(target, SWT.PUSH).setText(String.valueOf(item));
            }
        }
    }

    /**
     * The menu with the title, added at the end if there is none yet.
     */
    @NotNull
    public Menu addMenu(@NotNull String title) {
        Menu menu = getMenu(title);
        if (menu == null) {
            menu = new Menu(title);
            menus.add(menu);
            fireChanged();
        }
        return menu;
    }

    @Nullable
    public Menu getMenu(@NotNull String title) {
        for (Menu menu : menus) {
            if (menu.getTitle().equals(title)) {
                return menu;
            }
        }
        return null;
    }

    @NotNull
    public List<Menu> getMenus() {
        return Collections.unmodifiableList(menus);
    }

    /**
     * Tidies the menus once the fixed ones are built: no menu starts or ends with a separator or
     * shows two in a row.
     */
    public void finish() {
        for (Menu menu : menus) {
            menu.trimSeparators();
        }
    }

    /**
     * Shows the menus as the menu bar of the context's active window; the sections are filled by
     * the params. The SWT menu bar is kept in the window's data under the key.
     */
    public void execute(@NotNull ActionMap context, @NotNull MenuParams params, @NotNull String key) {
        final Shell shell = Display.getDefault().getActiveShell();
        if (shell == null) {
            return;
        }
        install(shell, context, params, key);
    }

    /**
     * Shows the menus as the menu bar of the given window, e.g. a window being built that is not
     * active yet.
     */
    public void install(@NotNull Shell shell, @NotNull ActionMap context, @NotNull MenuParams params, @NotNull String key) {
        final org.eclipse.swt.widgets.Menu bar = new org.eclipse.swt.widgets.Menu(shell, SWT.BAR);
        for (Menu menu : menus) {
            addCascade(bar, menu, shell, context, params);
        }
        final org.eclipse.swt.widgets.Menu old = shell.getMenuBar();
        shell.setMenuBar(bar);
        shell.setData(key, bar);
        if (old != null) {
            old.dispose();
        }
    }

    private static void addCascade(@NotNull org.eclipse.swt.widgets.Menu parent, @NotNull Menu menu, @NotNull Shell shell,
                                   @NotNull ActionMap context, @NotNull MenuParams params) {
        final MenuItem cascade = new MenuItem(parent, SWT.CASCADE);
        cascade.setText(menu.getTitle());
        final org.eclipse.swt.widgets.Menu dropDown = new org.eclipse.swt.widgets.Menu(shell, SWT.DROP_DOWN);
        cascade.setMenu(dropDown);
        fill(dropDown, menu, shell, context, params);
    }

    private static void fill(@NotNull org.eclipse.swt.widgets.Menu target, @NotNull Menu menu, @NotNull Shell shell,
                             @NotNull ActionMap context, @NotNull MenuParams params) {
        for (Object entry : menu.getEntries()) {
            if (entry == Menu.SEPARATOR) {
                new MenuItem(target, SWT.SEPARATOR);
            } else if (entry instanceof Menu) {
                addCascade(target, (Menu)entry, shell, context, params);
            } else if (entry instanceof Menu.Section) {
                final Consumer filler = params.get(((Menu.Section)entry).getName());
                if (filler != null) {
                    final MenuShowEvent event = () -> target;
                    filler.accept(event);
                }
            } else if (entry instanceof Menu.Item) {
                final Menu.Item item = (Menu.Item)entry;
                final ActionBase action = context.getAction(item.getAction());
                final int style = action != null ? MenuItemFactory.styleOf(action) : SWT.PUSH;
                final MenuItem menuItem = new MenuItem(target, style);
                menuItem.setText(item.getLabel());
                if (item.getIcon() != null) {
                    menuItem.setImage(item.getIcon());
                }
                menuItem.setEnabled(action != null && action.isEnabled());
                if (action != null) {
                    // the item follows its action's state (and checked state) whenever its menu opens
                    final Runnable update = () -> {
                        menuItem.setEnabled(action.isEnabled());
                        if (style != SWT.PUSH) {
                            menuItem.setSelection(action.isChecked());
                        }
                    };
                    update.run();
                    target.addListener(SWT.Show, event -> update.run());
                    // the item shows its action's key stroke, which runs it in the window, also
                    // once the key stroke changed
                    final Runnable showKey = () -> {
                        if (!menuItem.isDisposed()) {
                            MenuItemFactory.showKey(action, menuItem, item.getLabel());
                        }
                    };
                    showKey.run();
                    final Display display = shell.getDisplay();
                    final PropertyListener listener = property -> {
                        if ("Keystroke".equals(property)) {
                            display.asyncExec(showKey);
                        }
                    };
                    action.addPropertyListener(listener);
                    menuItem.addListener(SWT.Dispose, event -> action.removePropertyListener(listener));
                    menuItem.addListener(SWT.Selection, event -> {
                        // a radio item is also told when it loses its mark to another one
                        if (style != SWT.RADIO || menuItem.getSelection()) {
                            action.invoke();
                            // the action's other widgets, e.g. tool bar items, show its state too
                            action.notifyChanged();
                            if (!menuItem.isDisposed()) {
                                update.run();
                            }
                        }
                    });
                }
            }
            // Contributing actions (Menu.addEntry) only fill context menus.
        }
    }
}
