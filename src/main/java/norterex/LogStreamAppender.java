package norterex;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * Writes log lines to a stream in the given encoding, each line flushed at once so the file is
 * complete even when the application ends abruptly.
 */
public final class LogStreamAppender {

    private final PrintWriter writer;

    public LogStreamAppender(@NotNull OutputStream out, @NotNull Charset charset) {
        this.writer = new PrintWriter(new OutputStreamWriter(out, charset), false);
    }

    public void append(@NotNull String line) {
        synchronized (writer) {
            writer.println(line);
            writer.flush();
        }
    }
}
