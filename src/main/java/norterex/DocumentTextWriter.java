package norterex;

import java.io.IOException;
import java.io.Writer;

import com.miratra.common.io.TextFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the lines of a document; a format with a line separator puts it in place of each
 * line's own separator.
 */
public final class DocumentTextWriter {

    private DocumentTextWriter() {
    }

    public static void write(@NotNull TextDocument document, @NotNull Writer writer, @NotNull TextFormat format) throws IOException {
        final String separator = format.getLineSeparator();
        final int count = document.getLineCount();
        for (int i = 0; i < count; i++) {
            writer.write(document.getLine(i));
            final String own = document.getLineSeparator(i);
            if (!own.isEmpty()) {
                writer.write(separator != null ? separator : own);
            }
        }
    }
}
