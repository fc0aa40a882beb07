package com.miratra.common.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Root directory shown in a file chooser, such as a drive or the home directory.
 */
public final class FileRoot {
    @NotNull
    private final Path path;

    public FileRoot(@NotNull Path path) {
        this.path = path;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    /**
     * Whether the path lies in this root, or is the root itself.
     */
    public boolean contains(@NotNull Path other) {
        return other.toAbsolutePath().normalize().startsWith(path.toAbsolutePath().normalize());
    }

    @Override
    public String toString() {
        return PathNames.toDisplayString(path);
    }
}
