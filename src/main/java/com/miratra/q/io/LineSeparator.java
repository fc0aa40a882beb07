package com.miratra.q.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line separator a text is written with, or none to keep each line's own; it is the text
 * format the document writers take.
 */
public final class LineSeparator extends com.miratra.common.io.TextFormat {

    private LineSeparator(@Nullable String separator) {
        super(separator);
    }

    @NotNull
    public static LineSeparator of(@Nullable String separator) {
        return new LineSeparator(separator);
    }
}
