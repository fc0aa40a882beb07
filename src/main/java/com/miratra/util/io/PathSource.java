/*
 * Gives the content of one file path as a stream that is opened fresh on each call, with the path
 * as its text form.
 */
package com.miratra.util.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a file; opening a missing file throws FileNotFoundException.
 */
public final class PathSource implements StreamSource {

    private final Path path;

    public PathSource(@NotNull Path path) {
        this.path = path;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @Override
    @NotNull
    public InputStream open() throws IOException {
        // Each call opens a new stream from the start of the file, and the caller must close it.
        return new FileInputStream(path.toFile());
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
