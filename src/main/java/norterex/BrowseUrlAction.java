package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action that opens a fixed web address in the browser; if no browser starts, the address is
 * shown so it can be opened by hand.
 */
public class BrowseUrlAction extends ActionBase {

    @NotNull
    private final String url;
    @NotNull
    private final String dialogTitle;
    @NotNull
    private final DialogParent owner;

    public BrowseUrlAction(@Nullable String title, @NotNull String url, @NotNull String dialogTitle, @NotNull DialogParent owner) {
        super(title);
        this.url = url;
        this.dialogTitle = dialogTitle;
        this.owner = owner;
    }

    @NotNull
    public final String getUrl() {
        return url;
    }

    @Override
    protected void runCommand() {
        if (!Browser.open(url)) {
            Dialogs.showError(null, dialogTitle, "No web browser could be started.", "Please open " + url + " by hand.", false, owner);
        }
    }
}
