package com.miratra.q.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * File system operations that report failure as a result instead of an exception.
 */
public final class FileSystemUtils {

    private FileSystemUtils() {
    }

    /**
     * Creates the directory and its missing parents; true when it exists afterwards.
     */
    public static boolean createDirectory(@NotNull Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            return false;
        }
        return Files.isDirectory(dir);
    }
}
