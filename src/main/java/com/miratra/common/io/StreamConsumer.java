package com.miratra.common.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a content stream handed to it, e.g. the output of a process; it keeps what it found for
 * the caller.
 */
public interface StreamConsumer {

    void consume(@NotNull InputStream input) throws IOException;

    /**
     * Called once no more content follows.
     */
    void close() throws IOException;
}
