package com.miratra.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Turns byte streams into character streams of one encoding and tells the text format to write
 * with.
 */
public interface TextStreamFactory extends FileFormat {
    @NotNull
    Reader createReader(@NotNull InputStream stream);

    @NotNull
    Writer createWriter(@NotNull OutputStream stream) throws IOException;

    @NotNull
    TextFormat getFormat();
}
