package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

    public void add(@NotNull Menu menu) {
        menus.add(menu);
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
                    filler.accept(target);
                }
            } else if (entry instanceof Menu.Item) {
                final Menu.Item item = (Menu.Item)entry;
                final ActionBase action = context.getAction(item.getAction());
                final MenuItem menuItem = new MenuItem(target, SWT.PUSH);
                menuItem.setText(item.getLabel());
                if (item.getIcon() != null) {
                    menuItem.setImage(item.getIcon());
                }
                menuItem.setEnabled(action != null);
                if (action != null) {
                    menuItem.addListener(SWT.Selection, event -> action.execute());
                }
            }
            // Contributing actions (Menu.addEntry) only fill context menus.
        }
    }
}
