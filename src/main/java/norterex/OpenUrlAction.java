package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens an address in the browser; when no browser can be started, the address is shown so that
 * it can be opened by hand.
 */
public final class OpenUrlAction extends ActionBase {

    @NotNull
    private final String url;
    @NotNull
    private final String errorTitle;
    @Nullable
    private final DialogParent parent;

    public OpenUrlAction(@NotNull String text, @NotNull String url, @NotNull String errorTitle, @Nullable DialogParent parent) {
        super(text);
        this.url = url;
        this.errorTitle = errorTitle;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        if (Browser.open(url)) {
            return;
        }
        Dialogs.showError("sgOpenUrlFailed", errorTitle, "Could not open your browser.",
                          "Please open the following URL yourself in the browser: " + url, false, parent);
    }
}
