package com.miratra.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Content of a file that can be read any number of times, e.g. a file on disk or bytes in memory.
 */
public interface FileContent {

    /**
     * Opens a new stream over the whole content; the caller closes it.
     */
    @NotNull
    InputStream openStream() throws IOException;

    /** The content of the file, read anew each time. */
    @NotNull
    static FileContent fromPath(@NotNull Path path) {
        return new FileContent() {
            @NotNull
            @Override
            public InputStream openStream() throws IOException {
                return Files.newInputStream(path);
            }

            @Override
            public String toString() {
                return path.toString();
            }
        };
    }

    /** The given bytes; the array must not be changed afterwards. */
    @NotNull
    static FileContent fromBytes(@NotNull byte[] bytes) {
        return new FileContent() {
            @NotNull
            @Override
            public InputStream openStream() {
                return new ByteArrayInputStream(bytes);
            }

            @Override
            public String toString() {
                return bytes.length + " bytes";
            }
        };
    }

    /** The content a stream source hands out, read anew into memory each time it is opened. */
    @NotNull
    static FileContent fromSource(@NotNull StreamSource source) {
        return new FileContent() {
            @NotNull
            @Override
            public InputStream openStream() throws IOException {
                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                source.read(new StreamConsumer() {
                    @Override
                    public void consume(@NotNull InputStream input) throws IOException {
                        input.transferTo(buffer);
                    }

                    @Override
                    public void close() {
                    }
                });
                return new ByteArrayInputStream(buffer.toByteArray());
            }

            @Override
            public String toString() {
                return source.toString();
            }
        };
    }
}
