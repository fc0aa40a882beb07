/*
 * Immutable value for one side of a comparison. It holds a display name, a local path and a base
 * path, a revision label, an optional revision reference, local content, a content handle and a
 * data source. The shorter constructor derives the handle from the file on disk at construction
 * time. The longer one accepts any given handle, including null, which lets
 * ChangesLoader.withRevision copy a side without reading the file again.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.nio.file.Path;

import com.miratra.common.io.FileContent;
import com.miratra.q.io.FileHandle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareSide implements ComparedFile {
    private final String name;
    private final Path path;
    private final Path basePath;
    private final String revision;
    private final RevisionRef reference;
    private final FileContents hash;
    private final LocalContent attributes;
    private final DataSource context;

    /**
     * The file at path is read here, so any GitCommandException raised while inspecting it
     * propagates out of the constructor.
     */
    public CompareSide(String name, Path path, Path basePath, String revision, @Nullable RevisionRef reference, LocalContent attributes, DataSource context) throws GitCommandException {
        this(name, path, basePath, revision, reference, attributes, computeHash(path), context);
    }

    public CompareSide(@NotNull String name, @NotNull Path path, @NotNull Path basePath, @NotNull String revision, @Nullable RevisionRef reference, @NotNull LocalContent attributes, @Nullable FileContents hash, DataSource context) {
        this.name = name;
        this.path = path;
        this.basePath = basePath;
        this.hash = hash;
        this.revision = revision;
        this.reference = reference;
        this.attributes = attributes;
        this.context = context;
    }

    @Override
    public String getPathName() {
        return this.name;
    }

    @Override
    public String getLabel() {
        return this.revision;
    }

    @Override
    @Nullable
    public FileContents getFileHandle() {
        return this.hash;
    }

    @Override
    public LocalContent getContent() {
        return this.attributes;
    }

    @Override
    @Nullable
    public RevisionRef getRevision() {
        return this.reference;
    }

    @Override
    public Path getLocalPath() {
        return this.path;
    }

    @Override
    public Path getPath() {
        return this.basePath;
    }

    @Override
    public DataSource getFile() {
        return this.context;
    }

    @Nullable
    private static FileHandle computeHash(Path path) throws GitCommandException {
        FileType type = FileTypes.typeOf(path);
        if(type == FileType.FILE) {
            return FileHandle.of(FileContent.fromPath(path));
        } else if(type == FileType.SYMLINK) {
            String link = FileTypes.readLink(path);
            Object data;
            try {
                // The target is encoded as UTF-8, falling back to the platform charset only if
                // that encoding is reported as unsupported.
                data = link.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                data = link.getBytes();
            }

            return FileHandle.of(FileContent.fromBytes((byte[])data));
        } else {
            return null;
        }
    }
}
