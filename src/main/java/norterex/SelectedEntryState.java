package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the single working tree entry an action of a repository view applies to: its index
 * status and file, and whether the repository is busy.
 */
public final class SelectedEntryState {

    @Nullable
    private final ScanFilters entry;
    private final boolean busy;

    public SelectedEntryState(@Nullable ScanFilters entry, boolean busy) {
        this.entry = entry;
        this.busy = busy;
    }

    @NotNull
    public static SelectedEntryState of(@NotNull ActionContext context) {
        return new SelectedEntryState(context.getState().getFilters(), context.isRunning() || context.isUnavailable());
    }

    /**
     * True when the selection is not a single working tree entry.
     */
    public boolean isUnsupported() {
        return entry == null;
    }

    @Nullable
    public IndexStatus getIndexStatus() {
        return entry != null ? entry.getIndexStatus() : null;
    }

    /**
     * True while a task runs on the repository or the repository cannot be used.
     */
    public boolean isBusy() {
        return busy;
    }

    @Nullable
    public DataSource getDataSource() {
        return entry != null ? entry.getDataSource() : null;
    }
}
