package com.miratra.q.io;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Checks on files and directories.
 */
public final class FileSystemUtil {

    private FileSystemUtil() {
    }

    /** Whether the path is the parent path or lies below it. */
    public static boolean isSubPathOf(@NotNull Path path, @NotNull Path parent) {
        return path.toAbsolutePath().normalize().startsWith(parent.toAbsolutePath().normalize());
    }

    /** Whether nothing exists at the path, or it is a directory without entries. */
    public static boolean isEmptyOrMissing(@NotNull Path path) {
        if (!Files.exists(path)) {
            return true;
        }
        if (!Files.isDirectory(path)) {
            return false;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
            return !entries.iterator().hasNext();
        } catch (IOException e) {
            return false;
        }
    }
}
