package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Exit: closes every window of the application, which ends it.
 */
public final class ExitAction extends ActionBase {

    private final Display display;
    private final RepositoryGrouping grouping;

    public ExitAction(@NotNull ApplicationContext context) {
        this(context, "Exit", null);
    }

    private ExitAction(@NotNull ApplicationContext context, @NotNull String text, String description) {
        super(text);
        this.display = context.getNotificationCenter().getDisplay();
        this.grouping = context.getHgService();
        setDescription(description);
    }

    @NotNull
    public static ExitAction create(@NotNull ApplicationContext context, @NotNull String text, @NotNull String description) {
        return new ExitAction(context, text, description);
    }

    @Override
    protected void execute() {
        // The repositories open in any window are the ones to reopen; each window closed in turn
        // stores only its own, so they are stored again once the windows are closed.
        grouping.updateOpenRepositories();
        final Set<StoredRepository> open = grouping.takeOpenRepositories();
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed()) {
                shell.close();
            }
        }
        grouping.setOpenRepositories(open);
    }
}
