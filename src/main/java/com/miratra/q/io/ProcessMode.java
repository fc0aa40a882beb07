package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * What happens with an output stream of a started process.
 */
public interface ProcessMode {

    /**
     * Reads the process's stream until it ends.
     */
    void consume(@NotNull InputStream stream) throws IOException;
}
