package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Where commands are launched from: the default has no window, so nothing is asked of the user.
 */
public final class LaunchContexts {
    private static final LaunchContexts DEFAULT = new LaunchContexts(() -> null);

    private final DialogParent launchContext;

    private LaunchContexts(@NotNull DialogParent launchContext) {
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
    public DialogParent getLaunchContext() {
        return launchContext;
    }
}
