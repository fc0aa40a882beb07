package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * How the text of a local file is read and written: its encoding and the readers and writers
 * using it.
 */
public interface LocalContent {

    @NotNull
    String getEncoding();

    @NotNull
    Reader createReader(@NotNull InputStream stream) throws IOException;

    @NotNull
    Writer createWriter(@NotNull OutputStream stream) throws IOException;
}
