package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The editable side of a compare or conflict solver: a working tree file and the repository file
 * it belongs to.
 */
public final class CompareSideImpl {

    @NotNull
    private final LocalFileRevision revision;
    @NotNull
    private final DataSource file;

    public CompareSideImpl(@NotNull LocalFileRevision revision, @NotNull DataSource file) {
        this.revision = revision;
        this.file = file;
    }

    @NotNull
    public LocalFileRevision getRevision() {
        return revision;
    }

    @NotNull
    public DataSource getFile() {
        return file;
    }
}
