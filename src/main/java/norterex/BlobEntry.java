package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diff entry that carries raw blob bytes and the file modes of ours, theirs and base. Only ours
 * and theirs are required to be non-null.
 */
class BlobEntry extends AbstractDiffEntry {

    final byte[] data;
    final StatusKind kind;
    final FileMode2 ours;
    final FileMode2 theirs;
    final FileMode2 base;

    protected BlobEntry(String path, @Nullable CommitId commitId, @Nullable ChangeAction action, byte[] data, StatusKind kind, @NotNull FileMode2 ours, @NotNull FileMode2 theirs, FileMode2 base) {
        super(path, commitId, action);
        this.data = data;
        this.kind = kind;
        this.ours = ours;
        this.theirs = theirs;
        this.base = base;
    }
}
