package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a cursor over a control while it is busy.
 */
public final class ToolbarWidget implements BusyStateListener {

    private final int cursorId;
    @NotNull
    private final Control control;

    ToolbarWidget(int cursorId, @NotNull Control control) {
        this.cursorId = cursorId;
        this.control = control;
    }

    /**
     * Must be called on the display thread.
     */
    @Override
    public void setBusy(boolean busy) {
        if (!control.isDisposed()) {
            control.setCursor(busy ? control.getDisplay().getSystemCursor(cursorId) : null);
        }
    }
}
