package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the Hg log's file tree table: a path changed in the shown revision, with its change
 * against the parent and, if one is set, against the compare commit.
 */
final class TreeTableEntry {
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileLog log;
    @Nullable
    private final RepoPath origin;
    @Nullable
    private FileInfo info;
    @Nullable
    private CommitId focus;
    @Nullable
    private LinkInfo parent;
    @Nullable
    private LinkInfo compare;

    TreeTableEntry(@NotNull RepoPath path, @NotNull FileLog log, @Nullable RepoPath origin) {
        this.path = path;
        this.log = log;
        this.origin = origin;
    }

    @NotNull
    RepoPath getPath() {
        return path;
    }

    void setInfo(@Nullable FileInfo info) {
        this.info = info;
    }

    void setFocus(@Nullable CommitId focus) {
        this.focus = focus;
    }

    void setParent(@Nullable LinkInfo parent) {
        this.parent = parent;
    }

    void setCompare(@Nullable LinkInfo compare) {
        this.compare = compare;
    }
}
