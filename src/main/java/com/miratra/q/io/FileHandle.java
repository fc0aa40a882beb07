package com.miratra.q.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.common.io.FileContent;

import norterex.FileContents;
import norterex.OperationFailedException;

import org.jetbrains.annotations.NotNull;

/**
 * File contents read from a {@link FileContent}, the contents of a file or of a symbolic link,
 * or directly from a file.
 */
public final class FileHandle implements FileContents {

    @NotNull
    private final StreamSource source;
    @NotNull
    private final String name;

    private FileHandle(@NotNull StreamSource source, @NotNull String name) {
        this.source = source;
        this.name = name;
    }

    @NotNull
    public static FileHandle of(@NotNull FileContent content) {
        return new FileHandle(content::openStream, content.toString());
    }

    /**
     * The contents of the file, read anew each time.
     */
    @NotNull
    public static FileHandle ofFile(@NotNull Path file) {
        return new FileHandle(() -> Files.newInputStream(file), file.toString());
    }

    @Override
    public <T> T read(@NotNull StreamReader<T> reader) throws IOException, OperationFailedException {
        try (InputStream stream = source.open()) {
            return reader.read(stream);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @FunctionalInterface
    private interface StreamSource {
        InputStream open() throws IOException;
    }
}
