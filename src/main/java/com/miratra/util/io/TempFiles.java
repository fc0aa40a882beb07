package com.miratra.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates temporary files, e.g. for commit messages or file lists handed to a command.
 */
public class TempFiles {

    /**
     * Creates a new empty file whose name starts with the prefix and ends with the suffix
     * (".tmp" if null).
     */
    @NotNull
    public Path createFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
        return Files.createTempFile(prefix + "-", suffix);
    }
}
