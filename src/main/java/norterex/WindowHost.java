package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window a log view lives in, with the window-wide actions it provides.
 */
public interface WindowHost {
    @NotNull
    Shell getShell();

    @NotNull
    ActionBase getUndoAction();

    @NotNull
    ActionBase getRedoAction();

    @NotNull
    ActionBase getSearchAction();

    @NotNull
    ActionBase getRefreshAction();
}
