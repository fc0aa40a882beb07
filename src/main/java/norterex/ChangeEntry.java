package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changed file in a list of changes, with its status; null status for a file without change
 * information.
 */
public abstract class ChangeEntry {
    @NotNull
    private final RepoFile file;
    @Nullable
    private final StatusKind status;

    protected ChangeEntry(@NotNull RepoFile file, @Nullable StatusKind status) {
        this.file = file;
        this.status = status;
    }

    @NotNull
    public RepoFile getFile() {
        return file;
    }

    @Nullable
    public StatusKind getStatus() {
        return status;
    }
}
