/*
 * A dialog button whose run calls finish(true, false) on its StashAllDialog; the keep-working-tree
 * button passes true twice.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stashes the changes but keeps the Index.
 */
final class KeepIndexAction extends ButtonAction {

    private final StashAllDialog dialog;

    KeepIndexAction(@NotNull StashAllDialog dialog, @NotNull String text) {
        super(text);
        this.dialog = dialog;
    }

    @Override
    protected void run() {
        dialog.finish(true, false);
    }
}
