package norterex;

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
        actions.runOnUi(() -> Hyperlinks.DEFAULT.open(url, null));
    }
}
