package com.miratra.q.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Names of paths as shown to the user.
 */
public final class PathNames {

    private PathNames() {
    }

    /** The path in the platform's notation. */
    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return path.toString();
    }

    /** The last name of the path, or the whole path for a root. */
    @NotNull
    public static String getFileName(@NotNull Path path) {
        final Path name = path.getFileName();
        return name != null ? name.toString() : path.toString();
    }

    @NotNull
    public static Path resolve(@NotNull Path parent, @NotNull String name) {
        return parent.resolve(name);
    }
}
