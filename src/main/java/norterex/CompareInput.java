package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a compare of a file with another version of it: the local file that is shown, the
 * path it stands for, its label and how its text is read.
 */
public final class CompareInput implements ComparedFile {
    @NotNull
    private final String name;
    @NotNull
    private final Path localPath;
    @NotNull
    private final Path path;
    @NotNull
    private final String label;
    @Nullable
    private final FileContents contents;
    @NotNull
    private final LocalContent content;
    @Nullable
    private final DataSource file;

    /**
     * @param contents the bytes to compare, null to read the local file
     * @param file     the repository file, null when the side is not editable
     */
    public CompareInput(@NotNull String name, @NotNull Path localPath, @NotNull Path path, @NotNull String label,
                        @Nullable FileContents contents, @NotNull LocalContent content, @Nullable DataSource file) {
        this.name = name;
        this.localPath = localPath;
        this.path = path;
        this.label = label;
        this.contents = contents;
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

    @Nullable
    @Override
    public FileContents getFileHandle() {
        return contents != null ? contents : new WorkingCopyFile(localPath, content, content);
    }

    @Override
    public LocalContent getContent() {
        return content;
    }

    /** No revision: the sides are files on disk. */
    @Nullable
    @Override
    public RevisionRef getRevision() {
        return null;
    }

    @Override
    public DataSource getFile() {
        return file;
    }
}
