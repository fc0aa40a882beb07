package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The bytes of one side of a compare, which can be read any number of times.
 */
public interface FileContents {

    /**
     * Opens the contents, hands the stream to the reader and closes it again.
     */
    <T> T read(@NotNull StreamReader<T> reader) throws IOException, OperationFailedException;

    /**
     * Reads an opened stream of the contents.
     */
    @FunctionalInterface
    interface StreamReader<T> {
        T read(@NotNull InputStream stream) throws IOException, OperationFailedException;
    }
}
