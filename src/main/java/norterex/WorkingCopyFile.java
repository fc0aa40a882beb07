package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The bytes of a file in the working tree, read anew each time, with how its text is read and
 * how it is written back when edited in the compare.
 */
public final class WorkingCopyFile implements FileContents {
    @NotNull
    private final Path path;
    @NotNull
    private final LocalContent readContent;
    @NotNull
    private final LocalContent writeContent;

    public WorkingCopyFile(@NotNull Path path, @NotNull LocalContent readContent, @NotNull LocalContent writeContent) {
        this.path = path;
        this.readContent = readContent;
        this.writeContent = writeContent;
    }

    @Override
    public <T> T read(@NotNull StreamReader<T> reader) throws IOException, OperationFailedException {
        try (InputStream stream = Files.newInputStream(path)) {
            return reader.read(stream);
        }
    }

    @Override
    public String toString() {
        return path + " (" + readContent.getEncoding() + " -> " + writeContent.getEncoding() + ")";
    }
}
