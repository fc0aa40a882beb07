package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a compare of local files. All fields are fixed at construction.
 */
public final class CompareData implements ComparedFile {

    @NotNull
    private final String name;
    @NotNull
    private final Path localPath;
    @NotNull
    private final Path path;
    @NotNull
    private final String label;
    @Nullable
    private final CompareSource source;
    @NotNull
    private final LocalContent content;
    @NotNull
    private final DataSource file;

    /**
     * @param source the editable local file, or null for a side that shows an exported revision
     */
    public CompareData(@NotNull String name, @NotNull Path localPath, @NotNull Path path, @NotNull String label,
                       @Nullable CompareSource source, @NotNull LocalContent content, @NotNull DataSource file) {
        this.name = name;
        this.localPath = localPath;
        this.path = path;
        this.label = label;
        this.source = source;
        this.content = content;
        this.file = file;
    }

    @Override
    public String getPathName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Path getLocalPath() {
        return localPath;
    }

    @Override
    public Path getPath() {
        return path;
    }

    /**
     * Local sides are not hashed up front, so the byte-equality check is skipped.
     */
    @Override
    @Nullable
    public FileContents getFileHandle() {
        return null;
    }

    @Override
    public LocalContent getContent() {
        return content;
    }

    /**
     * Local files belong to no revision.
     */
    @Override
    @Nullable
    public RevisionRef getRevision() {
        return null;
    }

    @Override
    public DataSource getFile() {
        return file;
    }

    @Nullable
    public CompareSource getSource() {
        return source;
    }
}
