/*
 * Wraps a content source so that each read calls open on it, passes the resulting stream to the
 * caller's reader and closes the stream once the reader returns or throws.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import com.miratra.q.io.ContentSources;
import org.jetbrains.annotations.NotNull;

/**
 * The contents of one side of a compare, readable any number of times.
 */
public final class Blob implements FileContents {
    @NotNull
    private final ContentSources.Source source;

    private Blob(@NotNull ContentSources.Source source) {
        this.source = source;
    }

    @NotNull
    public static Blob of(@NotNull ContentSources.Source source) {
        return new Blob(source);
    }

    @Override
    public <T> T read(@NotNull StreamReader<T> reader) throws IOException, OperationFailedException {
        // Opening anew per call is what lets the contents be read repeatedly.
        try (InputStream stream = source.open()) {
            return reader.read(stream);
        }
    }
}
