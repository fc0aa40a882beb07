package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The launch contexts of the application.
 */
public final class LaunchContexts {
    private static final LaunchContexts DEFAULT = new LaunchContexts(new LaunchContext() {
    });

    private final LaunchContext launchContext;

    private LaunchContexts(@NotNull LaunchContext launchContext) {
        this.launchContext = launchContext;
    }

    @NotNull
    public static LaunchContexts getDefault() {
        return DEFAULT;
    }

    /** Whether the calling thread is the user interface thread. */
    public static boolean isUiThread() {
        final Display display = Display.findDisplay(Thread.currentThread());
        return display != null;
    }

    @NotNull
    public LaunchContext getLaunchContext() {
        return launchContext;
    }
}
