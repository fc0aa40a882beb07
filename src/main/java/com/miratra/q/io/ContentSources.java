package com.miratra.q.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Sources of content that can be read any number of times, each read with a fresh stream.
 */
public final class ContentSources {
    /**
     * Opens a new stream on the content; the caller closes it.
     */
    @FunctionalInterface
    public interface Source {
        @NotNull
        InputStream open() throws IOException;
    }

    private ContentSources() {
    }

    /**
     * The file is read when a stream is opened, so it reflects the file at that time.
     */
    @NotNull
    public static Source readFile(@NotNull Path file) {
        return () -> Files.newInputStream(file);
    }

    @NotNull
    public static Source ofBytes(@NotNull byte[] bytes) {
        return () -> new ByteArrayInputStream(bytes);
    }

    @NotNull
    public static Source ofContent(@NotNull ByteContent content) {
        return content::openStream;
    }
}
