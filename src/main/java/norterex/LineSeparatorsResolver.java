package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.function.Function;

import com.miratra.q.io.ContentSources;
import com.miratra.q.io.LineSeparators;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds which line separators a text uses: CR LF, LF or CR alone, MIXED for several, NONE for a
 * text without line break.
 */
public final class LineSeparatorsResolver {
    @NotNull
    private final LineSeparators lineSeparators;

    private LineSeparatorsResolver(@NotNull LineSeparators lineSeparators) {
        this.lineSeparators = lineSeparators;
    }

    /**
     * Reads the text from the source with the decoder; at most maxChars characters are looked at
     * when given, and a text without line break counts as the fallback when one is given.
     */
    @NotNull
    public static LineSeparatorsResolver read(@NotNull ContentSources.Source source, @NotNull Function<InputStream, Reader> decoder,
                                              @Nullable Integer maxChars, @Nullable LineSeparators fallback,
                                              @NotNull ProgressMonitor monitor) throws MissingCredentialsException {
        boolean crlf = false;
        boolean lf = false;
        boolean cr = false;
        try (InputStream input = source.open(); Reader reader = decoder.apply(input)) {
            int previous = -1;
            int read = 0;
            int c;
            while ((c = reader.read()) != -1 && (maxChars == null || read < maxChars) && !monitor.isCancelled()) {
                read++;
                if (c == '\n') {
                    if (previous == '\r') {
                        crlf = true;
                    } else {
                        lf = true;
                    }
                } else if (previous == '\r') {
                    cr = true;
                }
                previous = c;
            }
            if (previous == '\r') {
                if (c == '\n') {
                    crlf = true;
                } else {
                    cr = true;
                }
            }
        } catch (IOException e) {
            throw new WrappedException(e);
        }
        final int kinds = (crlf ? 1 : 0) + (lf ? 1 : 0) + (cr ? 1 : 0);
        final LineSeparators result;
        if (kinds > 1) {
            result = LineSeparators.MIXED;
        } else if (crlf) {
            result = LineSeparators.CRLF;
        } else if (lf) {
            result = LineSeparators.LF;
        } else if (cr) {
            result = LineSeparators.CR;
        } else {
            result = fallback != null ? fallback : LineSeparators.NONE;
        }
        return new LineSeparatorsResolver(result);
    }

    @NotNull
    public LineSeparators getLineSeparators() {
        return lineSeparators;
    }
}
