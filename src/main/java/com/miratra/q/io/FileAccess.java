package com.miratra.q.io;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to the local file system that operations on a working tree go through, e.g. for the
 * temporary files they hand to Git.
 */
public interface FileAccess {

    /**
     * Creates a new empty temporary file; the caller deletes it when done.
     */
    @NotNull
    Path createFile(@NotNull String prefix, @Nullable String suffix) throws IOException;
}
