package com.miratra.common.io;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * The character sequence that ends the lines of a text file.
 */
public enum LineSeparator {
    LF("\n"),
    CRLF("\r\n"),
    CR("\r");

    /**
     * The separator of the platform, for files that have none yet.
     */
    public static final LineSeparator DEFAULT = "\r\n".equals(System.lineSeparator()) ? CRLF : LF;

    private final String text;

    LineSeparator(@NotNull String text) {
        this.text = text;
    }

    public void writeTo(@NotNull Writer writer) throws IOException {
        writer.write(text);
    }
}
