package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the nodes built over a log window's selection.
 */
public abstract class BaseNode {
    @NotNull
    private final LogWindowSelectionModel selection;

    protected BaseNode(@NotNull LogWindowSelectionModel selection) {
        this.selection = selection;
    }

    @NotNull
    protected final LogWindowSelectionModel getSelection() {
        return selection;
    }
}
