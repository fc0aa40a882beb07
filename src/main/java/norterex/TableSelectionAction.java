package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the revision selected in a blame table: enabled while a revision is selected that
 * can be blamed, and blames it when run.
 */
abstract class TableSelectionAction<T extends FileActionBase> extends ActionBase {

    @NotNull
    private final T table;

    protected TableSelectionAction(@NotNull T table) {
        super();
        this.table = table;
    }

    protected boolean isBlameable(@NotNull T table) {
        return table.getSelectedRevision() != null;
    }

    protected abstract void blameSelected(@NotNull T table);

    /**
     * Recomputes the enabled state from the table's selection.
     */
    public final void updateEnabled() {
        setEnabled(isBlameable(table));
    }

    @Override
    protected void execute() {
        if (isBlameable(table)) {
            blameSelected(table);
        }
    }
}
