package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The row of the log graph that stands for the local changes of the working tree.
 */
public final class LocalChangesRow {

    @NotNull
    private final LocalChangesStatus status;

    public LocalChangesRow(@NotNull LocalChangesStatus status) {
        this.status = status;
    }

    @NotNull
    public LocalChangesStatus getStatus() {
        return status;
    }
}
