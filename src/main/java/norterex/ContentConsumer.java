package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a file or blob content stream and returns the caller's result; the stream is closed by the
 * caller afterwards.
 */
public interface ContentConsumer {
    Object consume(@NotNull InputStream input) throws IOException, OperationFailedException;
}
