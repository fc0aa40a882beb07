/*
 * Acts as a menu action labelled with the product name. Only a history root that is a DialogParent
 * with a live shell is restored from minimized and brought forward; for any other root, execute
 * does nothing.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Brings the application's main window of the history root to the front.
 */
public final class ApplicationAction extends ActionBase {
    @NotNull
    private final Object historyRoot;

    public ApplicationAction(@NotNull Object historyRoot) {
        super(UiStrings.getProductName());
        this.historyRoot = historyRoot;
    }

    @NotNull
    public Object getHistoryRoot() {
        return historyRoot;
    }

    @Override
    protected void execute() {
        if (!(historyRoot instanceof DialogParent)) {
            return;
        }
        final Shell shell = ((DialogParent) historyRoot).getShell();
        if (shell != null && !shell.isDisposed()) {
            shell.setMinimized(false);
            shell.forceActive();
        }
    }
}
