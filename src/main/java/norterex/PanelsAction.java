package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Runs its update step whenever one of the panels is resized or moved.
 */
public abstract class PanelsAction {
    protected PanelsAction(@NotNull DiffPanel... panels) {
        final Listener listener = event -> onUpdate();
        for (DiffPanel panel : panels) {
            panel.addListener(SWT.Resize, listener);
            panel.addListener(SWT.Move, listener);
        }
    }

    protected abstract void onUpdate();
}
