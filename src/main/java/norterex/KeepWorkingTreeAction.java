package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stashes the changes but keeps both the Index and the Working Tree.
 */
final class KeepWorkingTreeAction extends ButtonAction {

    private final StashAllDialog dialog;

    KeepWorkingTreeAction(@NotNull StashAllDialog dialog, @NotNull String text) {
        super(text);
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        dialog.finish(true, true);
    }
}
