package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the wrapped stream with CRLF line endings turned into LF, as Git stores text.
 */
final class WrappedInputStream extends FilterInputStream {

    // A byte read ahead after a CR, or -2 when there is none.
    private int pending = -2;

    WrappedInputStream(@NotNull InputStream input) {
        super(input);
    }

    @Override
    public int read() throws IOException {
        int c;
        if (pending != -2) {
            c = pending;
            pending = -2;
        }
        else {
            c = in.read();
        }
        if (c != '\r') {
            return c;
        }
        final int next = in.read();
        if (next == '\n') {
            return '\n';
        }
        pending = next;
        return c;
    }

    @Override
    public int read(@NotNull byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int count = 0;
        while (count < length) {
            // Only the first byte may block; afterwards reading stops when no more is buffered.
            if (count > 0 && pending == -2 && in.available() <= 0) {
                break;
            }
            final int c = read();
            if (c == -1) {
                break;
            }
            buffer[offset + count++] = (byte) c;
        }
        return count == 0 ? -1 : count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return pending != -2 ? 1 : 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
