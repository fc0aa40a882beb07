package com.miratra.q.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Content held in memory; the bytes are not copied, so they must not change afterwards.
 */
public final class ByteContent {
    @NotNull
    private final byte[] bytes;

    public ByteContent(@NotNull byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    @NotNull
    public InputStream openStream() {
        return new ByteArrayInputStream(bytes);
    }
}
