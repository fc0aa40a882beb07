package com.miratra.q.io;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import com.miratra.common.io.FileAccess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Temporary files that live in one directory of the application, which is removed at shutdown.
 */
public final class TempFileSystem extends FileAccess {

    @NotNull
    private final Path directory;

    private TempFileSystem(@NotNull Path directory) {
        this.directory = directory;
    }

    @NotNull
    public static TempFileSystem create(@NotNull Path directory) throws IOException {
        Files.createDirectories(directory);
        return new TempFileSystem(directory);
    }

    @NotNull
    public Path getDirectory() {
        return directory;
    }

    @NotNull
    @Override
    public Path createFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
        return Files.createTempFile(directory, prefix + "-", suffix);
    }

    /**
     * Deletes everything below the directory, and the directory itself when deleteDirectory is
     * set. Files that cannot be deleted are left behind.
     */
    public static void cleanup(@NotNull Path directory, boolean deleteDirectory) {
        if (!Files.isDirectory(directory)) {
            return;
        }
        try {
            Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                    if (deleteDirectory || !dir.equals(directory)) {
                        delete(dir);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException ignored) {
            // walkFileTree reports failures through the visitor, which skips them.
        }
    }

    private static void delete(@NotNull Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException ignored) {
            // left behind, e.g. a file still open on Windows
        }
    }
}
