package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file's relation to another commit: the commit and what happened to the file since then,
 * null when the file is unchanged against it.
 */
public final class LinkInfo {
    @NotNull
    private final CommitId commit;
    @Nullable
    private final FileInfo info;

    public LinkInfo(@NotNull CommitId commit, @Nullable FileInfo info) {
        this.commit = commit;
        this.info = info;
    }

    @NotNull
    public CommitId getCommit() {
        return commit;
    }

    @Nullable
    public FileInfo getInfo() {
        return info;
    }
}
