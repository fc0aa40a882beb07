/*
 * Each CR LF pair, lone LF and lone CR of the wrapped stream comes out as the chosen separator's
 * bytes. A one-byte pushback stream lets a byte read after CR be returned when it is not LF. Bulk
 * reads and skips both go through the single-byte read.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import com.miratra.common.io.LineSeparator;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream with every line separator (LF, CRLF or CR) replaced by the given one.
 */
public final class LineSeparatorStream extends FilterInputStream {
    @NotNull
    private final byte[] separator;
    /**
     * Index of the next separator byte still owed after a line break, or -1 when none is.
     */
    private int pending = -1;

    public LineSeparatorStream(@NotNull InputStream in, @NotNull LineSeparator separator) {
        super(new PushbackInputStream(in, 1));
        this.separator = bytesOf(separator);
    }

    @NotNull
    private static byte[] bytesOf(@NotNull LineSeparator separator) {
        switch (separator) {
            case CRLF:
                return new byte[]{'\r', '\n'};
            case CR:
                return new byte[]{'\r'};
            default:
                return new byte[]{'\n'};
        }
    }

    @Override
    public int read() throws IOException {
        if (pending >= 0 && pending < separator.length) {
            return separator[pending++];
        }
        pending = -1;
        final int b = in.read();
        // With CRLF output, "a\rb" reads as a, CR, LF, b: the b is pushed back, while a following
        // LF would be consumed as part of the break.
        if (b == '\r') {
            final int next = in.read();
            if (next != '\n' && next >= 0) {
                ((PushbackInputStream) in).unread(next);
            }
        } else if (b != '\n') {
            return b;
        }
        pending = 1;
        return separator[0];
    }

    @Override
    public int read(@NotNull byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int count = 0;
        while (count < length) {
            // After the first byte, the loop returns early if pending is -1 and the wrapped stream
            // reports nothing available, rather than wait for more input.
            if (count > 0 && pending < 0 && in.available() <= 0) {
                break;
            }
            final int b = read();
            if (b < 0) {
                break;
            }
            buffer[offset + count++] = (byte) b;
        }
        return count == 0 ? -1 : count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() >= 0) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() {
        return pending >= 0 ? separator.length - pending : 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
