package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window a log view lives in, with the window commands it provides: Close, Full Screen,
 * Maximize and Minimize (see {@link AppWindow#closeCommand} and the other command keys).
 */
public interface WindowHost {
    @NotNull
    Shell getShell();

    @NotNull
    ActionBase createCloseAction();

    @NotNull
    ActionBase createFullScreenAction();

    @NotNull
    ActionBase createMaximizeAction();

    @NotNull
    ActionBase createMinimizeAction();
}
