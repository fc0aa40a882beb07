package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the keys of a table run the action that toggles the selection of its selected rows.
 */
public final class SelectionToggleHandler {

    @NotNull
    private final ActionBase toggleAction;

    public SelectionToggleHandler(@NotNull FileTable table, @NotNull ActionBase toggleAction) {
        this.toggleAction = toggleAction;
        table.addKeyAction(toggleAction);
    }

    /** Toggles the selection of the table's selected rows. */
    public void toggle() {
        toggleAction.invoke();
    }
}
