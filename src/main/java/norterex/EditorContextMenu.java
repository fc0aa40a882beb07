package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the pop-up menu of a text editor; its entries are filled each time the menu is shown and
 * removed after it is hidden.
 */
final class EditorContextMenu {

    /** The entries of the menu. */
    interface Entries {
        void fillMenu(@NotNull Menu menu, @Nullable Point location);

        void onHide(@NotNull Menu menu);
    }

    private final Shell shell;
    private final Entries entries;

    EditorContextMenu(@NotNull Shell shell, @NotNull Entries entries) {
        this.shell = shell;
        this.entries = entries;
    }

    @NotNull
    Menu build() {
        final Menu menu = new Menu(shell, SWT.POP_UP);
        menu.addListener(SWT.Show, e -> entries.fillMenu(menu, shell.getDisplay().getCursorLocation()));
        // the selected entry is handled after the Hide event, so the entries go a little later
        menu.addListener(SWT.Hide, e -> shell.getDisplay().asyncExec(() -> {
            if (!menu.isDisposed()) {
                entries.onHide(menu);
            }
        }));
        return menu;
    }
}
