package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Shows added output on the UI thread; flushes that arrive while one is pending are merged into
 * it, so fast output does not flood the UI thread.
 */
final class OutputFlusher {
    @NotNull
    private final OutputDelegate delegate;
    private boolean pending;

    OutputFlusher(@NotNull OutputDelegate delegate, @NotNull UiContext uiContext) {
        this.delegate = delegate;
    }

    void flush() {
        synchronized (this) {
            if (pending) {
                return;
            }
            pending = true;
        }
        Display.getDefault().asyncExec(() -> {
            synchronized (this) {
                pending = false;
            }
            delegate.refresh();
        });
    }
}
