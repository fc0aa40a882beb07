package com.miratra.common.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.miratra.util.io.StreamSource;
import org.jetbrains.annotations.NotNull;

/**
 * The bytes of an array from an offset to its end, readable as a stream.
 */
public final class ByteSlice implements StreamSource {

    private final byte[] bytes;
    private final int offset;

    public ByteSlice(@NotNull byte[] bytes, int offset) {
        this.bytes = bytes;
        this.offset = offset;
    }

    @Override
    @NotNull
    public InputStream open() {
        return new ByteArrayInputStream(bytes, offset, bytes.length - offset);
    }
}
