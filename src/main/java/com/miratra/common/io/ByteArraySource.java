package com.miratra.common.io;

import com.miratra.util.io.StreamSource;
import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Content held in memory; each open starts reading from the beginning.
 */
public final class ByteArraySource implements StreamSource {

    @NotNull
    private final byte[] bytes;

    public ByteArraySource(@NotNull byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    @NotNull
    public InputStream open() {
        return new ByteArrayInputStream(bytes);
    }
}
