package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Closes the repository window once the user has confirmed that running tasks may be aborted.
 */
final class CloseConfirmedHandler implements DialogResultHandler {
    private final RepositoryPanel panel;
    private final boolean exit;

    CloseConfirmedHandler(@NotNull RepositoryPanel panel, boolean exit) {
        this.panel = panel;
        this.exit = exit;
    }

    @Override
    public void handleOption(int option) {
        if (option == ConfirmDialog.OK) {
            panel.closeWindow(exit);
        }
    }
}
