package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Work that runs in the user interface thread of a display; nothing runs once the display is
 * disposed.
 */
public abstract class DisplayTask implements Runnable {
    @NotNull
    private final Display display;

    protected DisplayTask(@NotNull Display display) {
        this.display = display;
    }

    protected abstract void execute();

    /** Queues the task to the display's thread. */
    public final void install() {
        if (!display.isDisposed()) {
            display.asyncExec(this);
        }
    }

    @Override
    public final void run() {
        if (!display.isDisposed()) {
            execute();
        }
    }
}
