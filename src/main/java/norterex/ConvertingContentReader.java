package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the content of another reader with CRLF line endings turned into LF.
 */
final class ConvertingContentReader implements ContentReader {

    @NotNull
    private final ContentReader reader;
    private long size = -1;

    ConvertingContentReader(@NotNull ContentReader reader) {
        this.reader = reader;
    }

    /**
     * The converted size is only known after reading the content once; it is kept for later
     * calls.
     */
    @Override
    public long getSize() throws IOException, OperationFailedException {
        if (size < 0) {
            size = (Long) reader.read(input -> {
                final InputStream converted = new WrappedInputStream(input);
                final byte[] buffer = new byte[8192];
                long count = 0;
                for (int n = converted.read(buffer); n != -1; n = converted.read(buffer)) {
                    count += n;
                }
                return count;
            });
        }
        return size;
    }

    @Override
    public Object read(@NotNull ContentConsumer consumer) throws IOException, OperationFailedException {
        return reader.read(input -> consumer.consume(new WrappedInputStream(input)));
    }
}
