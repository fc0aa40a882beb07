package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.common.io.TextFormat;
import com.miratra.common.io.TextStreamFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Saves documents to files.
 */
public final class DocumentFiles {

    private DocumentFiles() {
    }

    /** Writes the document to the file in the encoding, replacing the file's content. */
    public static void save(@NotNull Path path, @NotNull TextDocument document, @NotNull TextStreamFactory encoding,
                            @NotNull TextFormat format) throws IOException {
        try (OutputStream stream = Files.newOutputStream(path); Writer writer = encoding.createWriter(stream)) {
            DocumentTextWriter.write(document, writer, format);
        }
    }
}
