/*
 * Reads values that a helper process sends, each as one line of UTF-8 text. readString collects
 * bytes up to an LF and drops one trailing CR. readLong trims such a line and parses it as a
 * decimal long, turning a parse failure into an IOException that quotes the line.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the values a helper program sends: one UTF-8 line each.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    public static long readLong(@NotNull InputStream in) throws IOException {
        final String line = readString(in);
        try {
            return Long.parseLong(line.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Expected a number, but got '" + line + "'", e);
        }
    }

    /**
     * Reads up to the next line end; the stream is not read beyond it.
     */
    @NotNull
    public static String readString(@NotNull InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        // Reading one byte at a time leaves any bytes after the LF in the stream for the next
        // call.
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                // End of stream before any byte throws, but after some bytes it ends a last,
                // unterminated line; a bare LF still returns "".
                if (bytes.size() == 0) {
                    throw new EOFException("Unexpected end of stream");
                }
                break;
            }
            bytes.write(b);
        }
        // Decoding waits until the whole line is collected, so multi-byte UTF-8 chars are never
        // split.
        final String line = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }
}
