package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Opens web addresses for the application; the browser is started from the UI thread.
 */
public final class BrowserHandler {

    private final ActionExecutor actions;

    public BrowserHandler(@NotNull ActionExecutor actions) {
        this.actions = actions;
    }

    public void open(@NotNull String url) {
        // Without a browser, the message shows over the active window.
        actions.runOnUi(() -> Hyperlinks.DEFAULT.open(url, Display.getCurrent().getActiveShell()));
    }
}
