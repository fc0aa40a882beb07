package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows that were selected when a list action was started.
 */
public final class TaskContext {
    @NotNull
    private final List selection;

    public TaskContext(@NotNull List selection) {
        this.selection = selection;
    }

    @NotNull
    public List getSelection() {
        return Collections.unmodifiableList(selection);
    }
}
