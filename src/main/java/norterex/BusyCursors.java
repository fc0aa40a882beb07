package norterex;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the state of a view with the mouse cursor: a busy cursor on its shell while work runs,
 * or a given cursor over a control. Cursor ids are those of SWT, e.g. SWT.CURSOR_APPSTARTING.
 */
public final class BusyCursors implements CacheFactory {

    @Nullable
    private Shell shell;

    public void setShell(@NotNull Shell shell) {
        this.shell = shell;
    }

    /**
     * Shows the cursors of this factory's indicators on the shell of the control.
     */
    public void attach(@NotNull Control control) {
        setShell(control.getShell());
    }

    /** The busy cursor of this factory's indicators shows over the control's window. */
    public void registerControl(@NotNull Control control) {
        attach(control);
    }

    /**
     * An indicator that shows the cursor on the shell once it has been busy for the delay.
     */
    @NotNull
    public BusyIndicator createBusyIndicator(int cursorId, int delayMillis) {
        return new DelayedCursor(cursorId, delayMillis) {
            @Nullable
            @Override
            Control getTarget() {
                return shell;
            }
        };
    }

    /**
     * An indicator that shows the cursor over the control at once while busy.
     */
    @NotNull
    public static ToolbarWidget create(int cursorId, @NotNull Control control) {
        return new ToolbarWidget(cursorId, control);
    }

    /**
     * Switches the control between the given cursor and its default one.
     */
    @NotNull
    public static CursorController createCursorController(int cursorId, @NotNull Control control) {
        return hand -> {
            if (!control.isDisposed()) {
                control.setCursor(hand ? control.getDisplay().getSystemCursor(cursorId) : null);
            }
        };
    }

    private abstract static class DelayedCursor implements BusyIndicator {
        private final int cursorId;
        private final int delayMillis;
        private boolean busy;
        private int generation;

        DelayedCursor(int cursorId, int delayMillis) {
            this.cursorId = cursorId;
            this.delayMillis = delayMillis;
        }

        @Nullable
        abstract Control getTarget();

        @Override
        public void setBusy(boolean busy) {
            if (this.busy == busy) {
                return;
            }
            this.busy = busy;
            final int current = ++generation;
            final Display display = Display.getDefault();
            if (busy) {
                display.asyncExec(() -> display.timerExec(delayMillis, () -> {
                    if (this.busy && generation == current) {
                        show(true);
                    }
                }));
            } else {
                display.asyncExec(() -> show(false));
            }
        }

        @Override
        public boolean isBusy() {
            return busy;
        }

        @Override
        public void reset() {
            busy = false;
            generation++;
            Display.getDefault().asyncExec(() -> show(false));
        }

        private void show(boolean on) {
            final Control target = getTarget();
            if (target == null || target.isDisposed()) {
                return;
            }
            final Cursor cursor = on ? target.getDisplay().getSystemCursor(cursorId) : null;
            target.setCursor(cursor);
        }
    }
}
