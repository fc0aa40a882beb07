/*
 * Provides readers and writers that convert text using the encoding configured for a file, or
 * Settings.DEFAULT_ENCODING when none can be found. The reader lambda, the writer lambda and the
 * returned LazyEncodedTextSource all share a single slot, so the configuration is looked up once,
 * by whichever of them runs first. The instance methods simply forward to the stream factory.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;

import com.miratra.common.io.FunctionalTextStreamFactory;
import com.miratra.common.io.TextFormat;
import com.miratra.common.io.TextStreamFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EncodedTextSource implements TextSource {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.text.support");
    private static final String defaultEncoding = Settings.DEFAULT_ENCODING;
    private final TextStreamFactory delegate;

    public static EncodedTextSource create(@NotNull final DataSource document, @NotNull final Resolver activities) {
        // The encoding is resolved on first use and then shared by reader, writer and getEncoding().
        final String[] cache = new String[1];
        FunctionalTextStreamFactory delegate = new FunctionalTextStreamFactory((data) -> {
            try {
                if(cache[0] == null) {
                    cache[0] = encodingOf(document, activities.resolve(null));
                }

                return new InputStreamReader(data, cache[0]);
            } catch (Throwable e) {
                // An unknown encoding name makes InputStreamReader throw
                // UnsupportedEncodingException. This call passes that exception, or any other, on
                // unchanged and unwrapped.
                throw rethrow(e);
            }
        }, (data) -> {
            if(cache[0] == null) {
                cache[0] = encodingOf(document, activities.resolve(null));
            }

            return new OutputStreamWriter(data, cache[0]);
        }, TextFormat.DEFAULT, true);
        return new LazyEncodedTextSource(delegate, cache, document, activities);
    }

    @NotNull
    public static String encodingOf(@NotNull final DataSource file, @NotNull final ConfigLoader resolver) {
        return encodingOf(file.getLocalPath(), resolver);
    }

    @NotNull
    public static String encodingOf(@Nullable final Path file, @NotNull final ConfigLoader resolver) {
        RepoStatus config;
        try {
            // A failure to load the configuration is logged as a warning and results in the
            // default encoding. The path may be null.
            config = resolver.load(file);
        } catch (GitCommandException e) {
            log.warn(e.getMessage());
            return defaultEncoding;
        }

        // Reads the "encoding" key of the "ui" section. For example, a value of "UTF-8" is
        // returned as it is, while a missing value gives the default.
        String encoding = config.getValue("ui", "encoding");
        return encoding != null?encoding:defaultEncoding;
    }

    EncodedTextSource(@NotNull TextStreamFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    @NotNull
    public Reader createReader(@NotNull InputStream stream) {
        return this.delegate.createReader(stream);
    }

    @Override
    @NotNull
    public Writer createWriter(@NotNull OutputStream stream) throws IOException {
        return this.delegate.createWriter(stream);
    }

    @Override
    public TextFormat getFormat() {
        return this.delegate.getFormat();
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
