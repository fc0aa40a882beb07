package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A local file shown on an editable side of a compare: its bytes, how its text is read, and how
 * edited text is written back.
 */
public final class FileContent implements FileContents {
    @NotNull
    private final Path path;
    @NotNull
    private final LocalContent readContent;
    @NotNull
    private final LocalContent writeContent;

    public FileContent(@NotNull Path path, @NotNull LocalContent readContent, @NotNull LocalContent writeContent) {
        this.path = path;
        this.readContent = readContent;
        this.writeContent = writeContent;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    /** The encoding and readers the file's text is shown with. */
    @NotNull
    public LocalContent getReadContent() {
        return readContent;
    }

    /** The encoding and writers edited text is saved with. */
    @NotNull
    public LocalContent getWriteContent() {
        return writeContent;
    }

    @Override
    public <T> T read(@NotNull StreamReader<T> reader) throws IOException, OperationFailedException {
        try (InputStream stream = Files.newInputStream(path)) {
            return reader.read(stream);
        }
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
