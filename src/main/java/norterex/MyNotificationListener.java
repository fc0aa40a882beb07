/*
 * Redraws the currently active shell whenever the advice list changes. The redraw is deferred
 * through ResourceManager.runAsync rather than done inside the change callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.NorteRexHost;

/**
 * Repaints the active repository window when the notifications change, so its notification area
 * shows them.
 */
final class MyNotificationListener implements AdviceList.Listener {
    @NotNull
    private final MainFrameController controller;
    @NotNull
    private final NorteRexHost context;

    MyNotificationListener(@NotNull MainFrameController controller, @NotNull NorteRexHost context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void advicesChanged(@NotNull AdviceList advices) {
        ResourceManager.runAsync(() -> {
            final org.eclipse.swt.widgets.Shell shell = org.eclipse.swt.widgets.Display.getDefault().getActiveShell();
            // When the deferred work runs, there may be no active shell, or it may already be
            // disposed; in either case no redraw is done.
            if (shell != null && !shell.isDisposed()) {
                shell.redraw();
            }
        });
    }
}
