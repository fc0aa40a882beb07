package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the toolbar of a window; its items are filled in from the window's actions.
 */
final class ToolbarBuilder {

    private ToolbarBuilder() {
    }

    @NotNull
    static Control create(@NotNull Action id, @NotNull ResultSink actions, @NotNull Shell shell) {
        ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.WRAP | SWT.RIGHT);
        toolBar.setData("norterex.toolbar", id);
        toolBar.setData("norterex.actions", actions);
        return toolBar;
    }
}
