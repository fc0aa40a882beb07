package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state a table shows instead of or above its rows: a message and whether it is still loading.
 */
public final class TableStatus {
    /** Nothing to show; the rows speak for themselves. */
    public static final TableStatus NONE = new TableStatus(null, false);

    @Nullable
    private final String message;
    private final boolean busy;

    public TableStatus(@Nullable String message, boolean busy) {
        this.message = message;
        this.busy = busy;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public boolean isBusy() {
        return busy;
    }

    @NotNull
    @Override
    public String toString() {
        return (busy ? "busy: " : "") + (message != null ? message : "");
    }
}
