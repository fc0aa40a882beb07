package com.miratra.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * The format of a file that has been written in the given format.
 */
public final class WrittenFileFormat implements FileFormat {
    @NotNull
    private final FileWriteFormat format;

    public WrittenFileFormat(@NotNull FileWriteFormat format) {
        this.format = format;
    }

    @Override
    @NotNull
    public Writer createWriter(@NotNull OutputStream stream) throws IOException {
        return format.createWriter(stream);
    }

    @Override
    @NotNull
    public TextFormat getFormat() {
        return format.getFormat();
    }
}
