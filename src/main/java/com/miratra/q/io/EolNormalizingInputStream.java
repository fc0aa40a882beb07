package com.miratra.q.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the wrapped stream with every line ending ("\r\n", "\r" or "\n") turned into "\n", so that
 * contents differing only in line endings read the same.
 */
public final class EolNormalizingInputStream extends FilterInputStream {

    private int pending = -2;

    public EolNormalizingInputStream(@NotNull InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c;
        if (pending != -2) {
            c = pending;
            pending = -2;
        } else {
            c = in.read();
        }
        if (c == '\r') {
            final int next = in.read();
            if (next != '\n') {
                // a lone CR also ends a line; the following byte is kept for the next read
                pending = next;
            }
            return '\n';
        }
        return c;
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int count = 0;
        while (count < len) {
            final int c = read();
            if (c < 0) {
                break;
            }
            b[off + count++] = (byte) c;
            // stop at what the stream can give without blocking, once something was read
            if (pending == -2 && in.available() <= 0) {
                break;
            }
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
    public int available() throws IOException {
        return pending != -2 && pending >= 0 ? 1 : 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }
}
