package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * How the text of a file is read and written: its charset and line separator.
 */
public interface FileTextFormat extends com.miratra.q.io.TextFormat {

    @NotNull
    Reader createReader(@NotNull InputStream inputStream);

    @NotNull
    Writer createWriter(@NotNull OutputStream outputStream) throws IOException;

    /** The line separator the file is written with. */
    com.miratra.q.io.LineSeparator getCharsetOverride();

    @Override
    @NotNull
    default com.miratra.q.io.LineSeparator getLineSeparator() {
        return getCharsetOverride();
    }

    /** The name of the encoding as configured. */
    @NotNull
    String getContent();
}
