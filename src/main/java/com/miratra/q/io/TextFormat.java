package com.miratra.q.io;

import org.jetbrains.annotations.NotNull;

/**
 * How the text of a file is read and written: its encoding and the line separator it is written
 * with.
 */
public interface TextFormat extends com.miratra.common.io.TextStreamFactory {

    @NotNull
    LineSeparator getLineSeparator();

    @Override
    @NotNull
    default com.miratra.common.io.TextFormat getFormat() {
        return getLineSeparator();
    }
}
