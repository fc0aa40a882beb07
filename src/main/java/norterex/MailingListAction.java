package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Mailing List: opens the page of the users' mailing list in the browser.
 */
final class MailingListAction extends ActionBase {

    private static final String URL = "https://www.vendor.example/app/mailing-list";

    private final DialogParent parent;

    MailingListAction(@NotNull DialogParent parent) {
        super("Mailing List");
        this.parent = parent;
    }

    @Override
    protected void execute() {
        if (!Browser.open(URL)) {
            Dialogs.showError("sgOpenMailingListFailed", getText(), "Could not open your browser.",
                    "Please open the following URL yourself in the browser: " + URL, false, parent);
        }
    }
}
