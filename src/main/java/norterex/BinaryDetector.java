package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Tells text files from binary ones by their first bytes. Like Git, a NUL byte makes a file
 * binary; unless Git-compatible, so do many other control characters.
 */
public final class BinaryDetector implements IndexFileRegistry {
    private final int limit;
    private final boolean gitCompatible;
    /** The temporary files of the index editor with the text format they were written in. */
    private final Map<Path, GitTextFormat> textFiles = new ConcurrentHashMap<>();

    /** Only the first limit bytes are looked at. */
    public BinaryDetector(int limit, boolean gitCompatible) {
        this.limit = limit;
        this.gitCompatible = gitCompatible;
    }

    public BinaryDetector(int limit) {
        this(limit, false);
    }

    public boolean isBinary(@NotNull byte[] data, int length) {
        final int end = Math.min(Math.min(length, data.length), limit);
        int controls = 0;
        for (int i = 0; i < end; i++) {
            final int b = data[i] & 0xff;
            if (b == 0) {
                return true;
            }
            if (b < 0x20 && b != '\t' && b != '\n' && b != '\r' && b != '\f' && b != 0x1b && b != 0x08) {
                controls++;
            }
        }
        // More than one control character in thirty counts as binary.
        return !gitCompatible && end > 0 && controls * 30 > end;
    }

    /**
     * Reads the first bytes of the file; a binary file or one that cannot be read cannot be shown
     * as text. A file that does not exist (e.g. the side of an added file) has no content to check.
     */
    /**
     * The file holds index or revision content as text in the given format; it is shown as text
     * without looking at its bytes.
     */
    @Override
    public void register(@NotNull Path file, @NotNull GitTextFormat format) {
        textFiles.put(file.toAbsolutePath().normalize(), format);
    }

    @Override
    public void checkTextFile(@NotNull Path file, @NotNull LocalContent content) throws FileOpenException {
        if (!Files.exists(file) || textFiles.containsKey(file.toAbsolutePath().normalize())) {
            return;
        }
        final byte[] data = new byte[limit];
        int length = 0;
        try (InputStream stream = Files.newInputStream(file)) {
            int read;
            while (length < data.length && (read = stream.read(data, length, data.length - length)) > 0) {
                length += read;
            }
        } catch (IOException e) {
            throw new FileOpenException(FileOpenException.Reason.NOT_READABLE);
        }
        if (isBinary(data, length)) {
            throw new FileOpenException(FileOpenException.Reason.BINARY);
        }
    }
}
