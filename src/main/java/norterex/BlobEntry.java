/*
 * Holds one diff entry for a file blob: its raw bytes, a status kind and the file modes on our
 * side, their side and the base. The path, commit and action are kept by AbstractDiffEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlobEntry extends AbstractDiffEntry {

    final byte[] data;
    final StatusKind kind;
    final GitFileMode ours;
    final GitFileMode theirs;
    final GitFileMode base;

    protected BlobEntry(String path, @Nullable CommitId commitId, @Nullable ChangeAction action, byte[] data, StatusKind kind, @NotNull GitFileMode ours, @NotNull GitFileMode theirs, GitFileMode base) {
        super(path, commitId, action);
        this.data = data;
        this.kind = kind;
        this.ours = ours;
        this.theirs = theirs;
        this.base = base;
    }
}
