package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Exit: closes every window of the application, which ends it.
 */
public final class ExitAction extends ActionBase {

    private final Display display;

    public ExitAction(@NotNull UIContext context) {
        this(context.getDisplay(), "Exit", null);
    }

    private ExitAction(@NotNull Display display, @NotNull String text, String description) {
        super(text);
        this.display = display;
        setDescription(description);
    }

    @NotNull
    public static ExitAction create(@NotNull ApplicationWindow window, @NotNull String text, @NotNull String description) {
        return new ExitAction(window.getDisplay(), text, description);
    }

    @Override
    protected void execute() {
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed()) {
                shell.close();
            }
        }
    }
}
