package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the nodes built over a log window's selection.
 */
public abstract class BaseNode {
    @NotNull
    private final Commit2 selection;

    protected BaseNode(@NotNull Commit2 selection) {
        this.selection = selection;
    }

    @NotNull
    protected final Commit2 getSelection() {
        return selection;
    }
}
