package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changed file in a list of changes, with its status (a StatusKind, or the FileStatus of a
 * commit's file); null status for a file without change information.
 */
public abstract class ChangeEntry<S> {
    @NotNull
    private final RepoFile file;
    @Nullable
    private final S status;

    protected ChangeEntry(@NotNull RepoFile file, @Nullable S status) {
        this.file = file;
        this.status = status;
    }

    @NotNull
    public RepoFile getFile() {
        return file;
    }

    @Nullable
    public S getStatus() {
        return status;
    }
}
