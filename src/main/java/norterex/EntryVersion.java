package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One stage of an Index entry: its file mode and blob id.
 */
public final class EntryVersion {

    @Nullable
    private final GitFileMode blob;
    @Nullable
    private final CommitId id;

    public EntryVersion(@Nullable GitFileMode blob, @Nullable CommitId id) {
        this.blob = blob;
        this.id = id;
    }

    @Nullable
    public GitFileMode getBlob() {
        return blob;
    }

    @Nullable
    public CommitId getId() {
        return id;
    }

    @Override
    public String toString() {
        return blob + " " + id;
    }
}
