/*
 * Caps how many bytes a caller can take from a wrapped stream: remaining counts down with each
 * read or skip, and once it reaches zero every read returns -1 without touching the wrapped
 * stream.
 */
package com.miratra.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads at most limit bytes from the wrapped stream; after that it reports the end of the stream.
 */
public final class LimitedInputStream extends FilterInputStream {

    private long remaining;

    public LimitedInputStream(@NotNull InputStream in, long limit) {
        super(in);
        this.remaining = limit;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = super.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(@NotNull byte[] buffer, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        // The cast stays in range because the minimum never exceeds len; e.g. len 8192 with 100
        // remaining asks the wrapped stream for only 100 bytes.
        int n = super.read(buffer, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(Math.min(n, remaining));
        remaining -= skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(super.available(), remaining);
    }

    @Override
    public boolean markSupported() {
        // Mark and reset are refused because a reset would not restore remaining.
        return false;
    }
}
