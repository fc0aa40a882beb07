package com.miratra.sc.application;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

import norterex.JdkLogger;

/**
 * Deletes the files below a directory that were last modified before a time, and the folders
 * that are empty afterwards; the directory itself stays.
 */
final class OldTempFileCleaner extends SimpleFileVisitor<Path> {
    @NotNull
    private final Path root;
    private final long cutoff;
    @NotNull
    private final JdkLogger logger;

    /**
     * @param cutoff time in milliseconds; files modified before it are deleted
     */
    OldTempFileCleaner(@NotNull Path root, long cutoff, @NotNull JdkLogger logger) {
        this.root = root;
        this.cutoff = cutoff;
        this.logger = logger;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        if (attrs.lastModifiedTime().toMillis() < cutoff) {
            try {
                Files.delete(file);
            } catch (IOException e) {
                // A file still in use stays until a later start.
                logger.warn("Could not delete " + file + ": " + e.getMessage());
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        logger.warn("Could not read " + file + ": " + exc.getMessage());
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
        if (!dir.equals(root)) {
            try (java.util.stream.Stream<Path> children = Files.list(dir)) {
                if (!children.findAny().isPresent()) {
                    Files.delete(dir);
                }
            } catch (IOException e) {
                logger.warn("Could not delete " + dir + ": " + e.getMessage());
            }
        }
        return FileVisitResult.CONTINUE;
    }
}
