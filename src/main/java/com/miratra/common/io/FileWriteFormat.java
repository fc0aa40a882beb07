package com.miratra.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * How the text of a file is written: the writer of its encoding and its line format.
 */
public interface FileWriteFormat {
    @NotNull
    Writer createWriter(@NotNull OutputStream stream) throws IOException;

    @NotNull
    TextFormat getFormat();
}
