package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The application's main window with its menus and the layout it was left with.
 */
public final class ApplicationWindow implements NotificationCenter, PropertiesHolder {
    private final WindowMenuContributor menuContributor;
    private final Layout layout;
    private final Display display;
    // Created when no window of the application is open to hold dialogs.
    private Shell hiddenShell;

    /** Must be created on the UI thread. */
    public ApplicationWindow(@NotNull WindowMenuContributor menuContributor, @NotNull Layout layout, @NotNull Display display) {
        this.menuContributor = menuContributor;
        this.layout = layout;
        this.display = display;
    }

    @NotNull
    public WindowMenuContributor getMenuContributor() {
        return menuContributor;
    }

    @NotNull
    public Layout getLayout() {
        return layout;
    }

    @Override
    @NotNull
    public Display getDisplay() {
        return display;
    }

    /**
     * The active window of the application, else its first open one, else a hidden shell.
     */
    @Override
    @NotNull
    public Shell getShell() {
        final Shell active = display.getActiveShell();
        if (active != null) {
            return active;
        }
        for (final Shell shell : display.getShells()) {
            if (shell != hiddenShell && !shell.isDisposed() && shell.isVisible()) {
                return shell;
            }
        }
        if (hiddenShell == null || hiddenShell.isDisposed()) {
            hiddenShell = new Shell(display);
        }
        return hiddenShell;
    }

    @Override
    @NotNull
    public DialogParent getDialogParent() {
        return this::getShell;
    }

    /** Every frame of the application, e.g. a project window, gets a window of its own. */
    @Override
    @NotNull
    public Shell createFrameShell() {
        return new Shell(display, SWT.SHELL_TRIM);
    }
}
