/*
 * Pumps a process stream into a target output stream chunk by chunk until the stream ends,
 * flushing after every chunk.
 */
package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Copies a process's output into the given stream as it arrives.
 */
public class ProcessOutput implements ProcessMode {

    @NotNull
    private final OutputStream target;

    public ProcessOutput(@NotNull OutputStream target) {
        this.target = target;
    }

    @Override
    public void consume(@NotNull InputStream stream) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        // The loop ends only when read returns -1, once the process closes that stream.
        while ((read = stream.read(buffer)) >= 0) {
            target.write(buffer, 0, read);
            // Flushing each chunk passes output on as it arrives instead of holding it in the
            // target's buffer until the process ends.
            target.flush();
        }
    }
}
