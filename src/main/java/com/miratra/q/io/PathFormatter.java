package com.miratra.q.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Display form of file system paths; the formatting itself is done by
 * {@link norterex.PathFormatter}.
 */
public final class PathFormatter {

    private PathFormatter() {
    }

    /**
     * The path as shown to the user, with native separators; "" for null.
     */
    @NotNull
    public static String format(@Nullable Path path) {
        return norterex.PathFormatter.format(path);
    }
}
