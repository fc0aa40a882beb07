/*
 * Keeps content in memory and serves it to consumers: the size is the array length, and each read
 * hands the consumer a stream over the whole array and returns whatever the consumer gives back.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Content held in memory, e.g. the target of a symbolic link.
 */
public final class ByteArraySource implements ContentReader {
    @NotNull
    private final byte[] bytes;

    public ByteArraySource(@NotNull byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public long getSize() {
        return bytes.length;
    }

    @Override
    public Object read(@NotNull ContentConsumer consumer) throws IOException, OperationFailedException {
        // A new stream on each call starts at the first byte, so repeated reads all see the same
        // content.
        try (ByteArrayInputStream input = new ByteArrayInputStream(bytes)) {
            return consumer.consume(input);
        }
    }
}
