package norterex;

import java.util.concurrent.CountDownLatch;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the user how to initialize an SVN submodule: shows the submodule clone wizard on the UI
 * thread and waits until it is closed.
 */
final class ClonePageRequest {

    @NotNull
    private final DataSource location;
    private final boolean snapshot;
    @NotNull
    private final LogRange range;
    @NotNull
    private final ClientProvider sessions;
    @NotNull
    private final RepoContext context;

    ClonePageRequest(@NotNull DataSource location, boolean snapshot, @NotNull LogRange range,
                     @NotNull ClientProvider sessions, @NotNull RepoContext context) {
        this.location = location;
        this.snapshot = snapshot;
        this.range = range;
        this.sessions = sessions;
        this.context = context;
    }

    /**
     * @return the finished wizard, or null when it was cancelled
     */
    @Nullable
    Object run() {
        final CountDownLatch closed = new CountDownLatch(1);
        final SubmoduleClonePage[] result = new SubmoduleClonePage[1];
        final Display display = Display.getDefault();
        final Runnable open = () -> {
            final SubmoduleClonePage page = new SubmoduleClonePage(location, snapshot, range, sessions.getEnvironment(),
                    task -> new Thread(task, "Submodule layout").start(), context.getDialogParent());
            page.open(option -> {
                if (option == 0) {
                    result[0] = page;
                }
                closed.countDown();
            });
        };
        if (ResourceManager.isUiThread()) {
            open.run();
            // The wizard is not modal, so events are dispatched here until it is closed.
            while (closed.getCount() > 0 && !display.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } else {
            display.syncExec(open);
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return result[0];
    }
}
