/*
 * Copies one byte stream to two: each write and flush reaches the first stream, then the second,
 * and nothing is buffered here.
 */
package com.miratra.q.io;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Writes everything to two streams.
 */
public class TeeOutputStream extends OutputStream {

    @NotNull
    private final OutputStream first;
    @NotNull
    private final OutputStream second;

    public TeeOutputStream(@NotNull OutputStream first, @NotNull OutputStream second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void write(int b) throws IOException {
        // If the first stream throws, the second never gets these bytes, so the two outputs can
        // differ.
        first.write(b);
        second.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        first.write(b, off, len);
        second.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        first.flush();
        second.flush();
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the second stream even when closing the first throws; if both
        // throw, the second exception replaces the first.
        try {
            first.close();
        } finally {
            second.close();
        }
    }
}
