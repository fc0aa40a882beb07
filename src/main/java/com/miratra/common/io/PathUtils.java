package com.miratra.common.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The path helpers of {@link com.miratra.q.io.PathUtils}, under the name some callers use.
 */
public final class PathUtils extends com.miratra.q.io.PathUtils {

    private PathUtils() {
    }

    /**
     * Opens the file for reading; buffered wraps the stream in a buffer, for callers that read
     * it in small pieces themselves.
     */
    @NotNull
    public static InputStream openStream(@NotNull Path path, boolean buffered) throws IOException {
        final InputStream stream = Files.newInputStream(path);
        return buffered ? new BufferedInputStream(stream) : stream;
    }
}
