package norterex;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the actions of a window by their key strokes while the window is the active one: a key that
 * matches the key stroke of an enabled action of the window's action map, or of one of the tools
 * of its Tools menu, runs that action instead of reaching the focused widget. The keys go through
 * the display's accelerator handler; the window's filter is removed when its shell is disposed.
 */
public final class WindowAccelerators {

    public void install(@NotNull ResultSink actions, @NotNull ToolMenuPopulator tools, @NotNull AppWindow window) {
        final Shell shell = window.getShell();
        final Display display = shell.getDisplay();
        final Listener filter = event -> {
            // A window built in another window's shell is closed without that shell.
            if (display.getActiveShell() != shell || window.isDisposed()) {
                return;
            }
            ActionBase action = findAction(actions.getAll(), event);
            if (action == null) {
                action = findAction(tools.getCreatedTools(), event);
            }
            if (action != null) {
                event.doit = false;
                action.invoke();
            }
        };
        AcceleratorHandler.addFilterListener(filter, display);
        shell.addListener(SWT.Dispose, event -> AcceleratorHandler.removeFilterListener(filter, display));
    }

    /**
     * The same for a window without a Tools menu, e.g. a blame window.
     */
    public void install(@NotNull ResultSink actions, @NotNull Shell shell) {
        final Display display = shell.getDisplay();
        final Listener filter = event -> {
            final ActionBase action = display.getActiveShell() == shell ? findAction(actions.getAll(), event) : null;
            if (action != null) {
                event.doit = false;
                action.invoke();
            }
        };
        AcceleratorHandler.addFilterListener(filter, display);
        shell.addListener(SWT.Dispose, event -> AcceleratorHandler.removeFilterListener(filter, display));
    }

    @Nullable
    private static ActionBase findAction(@NotNull Collection<? extends ActionBase> candidates, @NotNull Event event) {
        for (ActionBase action : candidates) {
            final KeystrokeBinding keyStroke = action.getKeyBinding();
            if (keyStroke != null && keyStroke.matches(event) && action.isEnabled()) {
                return action;
            }
        }
        return null;
    }
}
