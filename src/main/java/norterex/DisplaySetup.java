package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Makes failures inside SWT event handling get logged and shown to the user; exceptions no longer
 * end the event loop.
 */
public final class DisplaySetup {

    private DisplaySetup() {
    }

    public static void apply(@NotNull Display display) {
        Log log = LogFactory.get("norterex.ui");
        display.setRuntimeExceptionHandler(ErrorReporter::report);
        display.setErrorHandler(e -> {
            log.error("Unhandled error in the UI thread", e);
            // An error leaves the application in an unknown state, so it still ends the loop.
            throw e;
        });
    }
}
