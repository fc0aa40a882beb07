package com.miratra.common.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Names of paths as shown to the user.
 */
public final class PathNames {
    private PathNames() {
    }

    /**
     * The last name of the path; for a root, the root itself.
     */
    @NotNull
    public static String getFileName(@NotNull Path path) {
        Path name = path.getFileName();
        return name != null ? name.toString() : path.toString();
    }

    @NotNull
    public static Path resolve(@NotNull Path parent, @NotNull String name) {
        return parent.resolve(name);
    }

    /**
     * The absolute, normalized path with the platform's separators.
     */
    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return path.toAbsolutePath().normalize().toString();
    }
}
