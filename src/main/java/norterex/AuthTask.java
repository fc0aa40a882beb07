package norterex;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a dialog that a background task needs an answer from (credentials, a confirmation) and
 * waits for it. The dialog is created and run on the UI thread; the calling thread blocks until
 * the dialog is closed.
 */
public abstract class AuthTask<T extends Dialog> implements DialogResultHandler {
    private volatile int option = Dialog.CANCEL;

    /** Creates the dialog; called on the UI thread. */
    @NotNull
    protected abstract T createDialog();

    /** Told the option that closed the dialog; negative if it was cancelled. */
    @Override
    public void handleOption(int option) {
        this.option = option;
    }

    /**
     * Shows the dialog and waits until it is closed.
     *
     * @return the dialog if it was confirmed, null if it was cancelled
     */
    @Nullable
    public T showAndWait() {
        final AtomicReference<T> shown = new AtomicReference<>();
        final Runnable runner = () -> {
            option = Dialog.CANCEL;
            final T dialog = createDialog();
            shown.set(dialog);
            dialog.open(this);
        };
        final Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            runner.run();
        } else {
            display.syncExec(runner);
        }
        return option >= 0 ? shown.get() : null;
    }

    /** Shows the dialog and waits; true if it was confirmed. */
    public boolean confirm() {
        return showAndWait() != null;
    }

    @Nullable
    public T showAndGetResult() {
        return showAndWait();
    }

    @Nullable
    public T invokeAndWait() {
        return showAndWait();
    }

    @Nullable
    public T runDialog() {
        return showAndWait();
    }

    public boolean showAndConfirm() {
        return confirm();
    }

    public boolean open() {
        return confirm();
    }

    public boolean show() {
        return confirm();
    }

    public boolean run() {
        return confirm();
    }
}
