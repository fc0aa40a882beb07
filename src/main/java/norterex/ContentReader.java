package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a file or blob, readable as a stream.
 */
public interface ContentReader {

    /**
     * The number of bytes read() delivers.
     */
    long getSize() throws IOException, OperationFailedException;

    /**
     * Hands the content stream to the consumer and returns its result; the stream is closed
     * afterwards.
     */
    Object read(@NotNull ContentConsumer consumer) throws IOException, OperationFailedException;
}
