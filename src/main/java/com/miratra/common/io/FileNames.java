package com.miratra.common.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * File names and paths as shown to the user.
 */
public final class FileNames {

    private FileNames() {
    }

    @NotNull
    public static String toDisplayPath(@NotNull Path path) {
        return com.miratra.q.io.PathUtils.toDisplayString(path);
    }
}
