package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the selected rows of a table; it is enabled according to the selection.
 */
abstract class TableActionBase extends ActionBase {
    private final TableSelection selection;

    protected TableActionBase(@NotNull TableSelection selection) {
        this.selection = selection;
    }

    protected abstract void copySelection(@NotNull Object selection);

    protected abstract boolean isEnabledFor(@NotNull Object selection);

    protected boolean isCopyEnabled(@NotNull TableSelection selection) {
        return selection.isEnabled();
    }

    protected void setLabel(@NotNull String label) {
        setTitle(label);
    }

    /**
     * Follows the selection from now on.
     */
    protected void initialize() {
        selection.addListener(() -> setEnabled(isEnabledFor(selection)));
        setEnabled(isEnabledFor(selection));
    }

    @Override
    protected void run() {
        copySelection(selection);
    }
}
