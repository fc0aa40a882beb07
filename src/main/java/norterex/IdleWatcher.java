package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches the shells of the scheduler's frames: a minimized frame and a frame that is not the
 * active window are idle. Told of activation and minimizing events, it updates the scheduler.
 */
final class IdleWatcher implements Listener {
    @NotNull
    private final IdleScheduler scheduler;

    IdleWatcher(@NotNull IdleScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /** How idle the frame is now; null while it is the active window. */
    @Nullable
    IdleLevel getIdleLevel(@NotNull ToolView frame) {
        final Shell shell = frame.getShell();
        if (shell.getMinimized()) {
            return IdleLevel.minimized;
        }
        if (shell.getDisplay().getActiveShell() != shell) {
            return IdleLevel.deactivated;
        }
        return null;
    }

    @Override
    public void handleEvent(Event event) {
        if (!(event.widget instanceof Shell)) {
            return;
        }
        if (event.type != SWT.Activate && event.type != SWT.Deactivate && event.type != SWT.Iconify
                && event.type != SWT.Deiconify) {
            return;
        }
        synchronized (scheduler) {
            final List<ToolView> frames = new ArrayList<>();
            for (Object frame : scheduler.idleStates.keySet()) {
                frames.add((ToolView) frame);
            }
            for (ToolView frame : frames) {
                if (!frame.getShell().isDisposed()) {
                    scheduler.setIdleLevel(frame, getIdleLevel(frame));
                }
            }
        }
    }
}
