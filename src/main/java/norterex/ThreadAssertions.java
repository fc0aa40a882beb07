package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Checks that code runs on the thread it must run on.
 */
public final class ThreadAssertions {

    private ThreadAssertions() {
    }

    /**
     * Fails unless the calling thread is the SWT user interface thread.
     */
    public static void assertUiThread() {
        Assertions.check(Display.getCurrent() != null, "Not on the UI thread: " + Thread.currentThread().getName());
    }
}
