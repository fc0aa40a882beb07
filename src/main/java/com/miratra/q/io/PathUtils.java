package com.miratra.q.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for file system paths: converting to and from strings, resolving, reading, writing and
 * deleting. Methods that are a plain file operation throw an IOException undeclared.
 */
public class PathUtils {

    protected PathUtils() {
    }

    // ---- to strings ------------------------------------------------------------------------

    @Nullable
    public static String toNativeString(@Nullable Path path) {
        return path != null ? path.toString() : null;
    }

    @Nullable
    public static String toPathString(@Nullable Path path) {
        return toNativeString(path);
    }

    @Nullable
    public static String pathToString(@Nullable Path path) {
        return toNativeString(path);
    }

    @Nullable
    public static String getPathString(@Nullable Path path) {
        return toNativeString(path);
    }

    @Nullable
    public static String toNativePath(@Nullable Path path) {
        return toNativeString(path);
    }

    @Nullable
    public static String fromPath(@Nullable Path path) {
        return toNativeString(path);
    }

    /**
     * The absolute, normalized path as string.
     */
    @NotNull
    public static String toNormalizedString(@NotNull Path path) {
        return path.toAbsolutePath().normalize().toString();
    }

    @NotNull
    public static String getFullPath(@NotNull Path path) {
        return path.toAbsolutePath().toString();
    }

    @NotNull
    public static String getAbsolutePath(@NotNull Path path) {
        return path.toAbsolutePath().toString();
    }

    /**
     * The path as shown to the user.
     */
    @Nullable
    public static String toDisplayString(@Nullable Path path) {
        return toNativeString(path);
    }

    @Nullable
    public static String getDisplayPath(@Nullable Path path) {
        return toDisplayString(path);
    }

    @Nullable
    public static String displayName(@Nullable Path path) {
        return toDisplayString(path);
    }

    @Nullable
    public static String describe(@Nullable Path path) {
        return toDisplayString(path);
    }

    // ---- names -------------------------------------------------------------------------------

    /**
     * The last name of the path, or an empty string for a root or null.
     */
    @NotNull
    public static String getName(@Nullable Path path) {
        final Path name = path != null ? path.getFileName() : null;
        return name != null ? name.toString() : "";
    }

    @NotNull
    public static String getFileName(@Nullable Path path) {
        return getName(path);
    }

    @NotNull
    public static String fileName(@Nullable Path path) {
        return getName(path);
    }

    @NotNull
    public static String toName(@Nullable Path path) {
        return getName(path);
    }

    // ---- from strings ------------------------------------------------------------------------

    /**
     * The path of the string, or null if the string is null or no valid path.
     */
    @Nullable
    public static Path toPath(@Nullable String path) {
        if (path == null) {
            return null;
        }
        try {
            return Paths.get(path);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    @Nullable
    public static Path parsePath(@Nullable String path) {
        return toPath(path);
    }

    @Nullable
    public static Path parse(@Nullable String path) {
        return toPath(path);
    }

    // ---- resolving ---------------------------------------------------------------------------

    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull String child) {
        return base.resolve(child);
    }

    @NotNull
    public static Path resolve(@NotNull String base, @NotNull String child) {
        return Paths.get(base).resolve(child);
    }

    @NotNull
    public static Path resolveChild(@NotNull Path base, @NotNull String child) {
        return base.resolve(child);
    }

    @NotNull
    public static Path resolveRelative(@NotNull Path base, @NotNull String child) {
        return base.resolve(child);
    }

    /**
     * Resolves the child, or returns null if it is no valid path.
     */
    @Nullable
    public static Path resolveOrNull(@NotNull Path base, @NotNull String child) {
        try {
            return base.resolve(child);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * Resolves the child, failing with an IOException if it is no valid path.
     */
    @NotNull
    public static Path resolveAgainst(@NotNull Path base, @NotNull String child) throws IOException {
        try {
            return base.resolve(child);
        } catch (InvalidPathException e) {
            throw new IOException("Invalid path '" + child + "'", e);
        }
    }

    @Nullable
    public static Path normalize(@Nullable Path path) {
        return path != null ? path.toAbsolutePath().normalize() : null;
    }

    public static boolean isAbsolute(@NotNull Path path) {
        return path.isAbsolute();
    }

    // ---- file information --------------------------------------------------------------------

    @SneakyThrows(IOException.class)
    public static long getFileSize(@NotNull Path path) {
        return Files.size(path);
    }

    public static long size(@NotNull Path path) {
        return getFileSize(path);
    }

    /**
     * The last modification time in milliseconds.
     */
    @SneakyThrows(IOException.class)
    public static long getModifiedTime(@NotNull Path path) {
        return Files.getLastModifiedTime(path).toMillis();
    }

    public static long lastModified(@NotNull Path path) {
        return getModifiedTime(path);
    }

    /**
     * Whether the path can be removed, i.e. its directory may be changed.
     */
    public static boolean isDeletable(@NotNull Path path) {
        final Path parent = path.toAbsolutePath().getParent();
        return parent != null && Files.isWritable(parent);
    }

    /**
     * Whether a directory can be created at the path: its nearest existing ancestor is a
     * writable directory.
     */
    public static boolean canCreate(@NotNull Path path) {
        Path existing = path.toAbsolutePath();
        while (existing != null && !Files.exists(existing)) {
            existing = existing.getParent();
        }
        return existing != null && Files.isDirectory(existing) && Files.isWritable(existing);
    }

    /**
     * Fails with NoSuchFileException if nothing exists at the path.
     */
    @SneakyThrows(IOException.class)
    public static void ensureExists(@NotNull Path path) {
        if (!Files.exists(path)) {
            throw new NoSuchFileException(path.toString());
        }
    }

    // ---- reading and writing -----------------------------------------------------------------

    /**
     * Opens the file for reading, as UTF-8 or with the platform's encoding.
     */
    @NotNull
    public static BufferedReader newReader(@NotNull Path path, boolean utf8) throws IOException {
        return Files.newBufferedReader(path, utf8 ? StandardCharsets.UTF_8 : Charset.defaultCharset());
    }

    @NotNull
    public static BufferedReader openReader(@NotNull Path path, boolean utf8) throws IOException {
        return newReader(path, utf8);
    }

    @NotNull
    public static BufferedReader newBufferedReader(@NotNull Path path, boolean utf8) throws IOException {
        return newReader(path, utf8);
    }

    /**
     * Opens the file for writing as UTF-8, replacing its content.
     */
    @NotNull
    public static BufferedWriter newWriter(@NotNull Path path) throws IOException {
        return Files.newBufferedWriter(path, StandardCharsets.UTF_8);
    }

    @NotNull
    public static Writer openForWriting(@NotNull Path path) throws IOException {
        return newWriter(path);
    }

    @NotNull
    public static Writer newOutputStream(@NotNull Path path) throws IOException {
        return newWriter(path);
    }

    // ---- changing the file system ------------------------------------------------------------

    /**
     * Creates the directory and its missing parents; returns false if that fails.
     */
    public static boolean createDirectories(@NotNull Path path) {
        try {
            Files.createDirectories(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean mkdirs(@NotNull Path path) {
        return createDirectories(path);
    }

    /**
     * Makes the path ready to be written: creates its parent directories and removes what is
     * there.
     */
    @SneakyThrows(IOException.class)
    public static void prepareTarget(@NotNull Path path) {
        final Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.deleteIfExists(path);
    }

    @SneakyThrows(IOException.class)
    public static void copy(@NotNull Path source, @NotNull Path target) {
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    @SneakyThrows(IOException.class)
    public static void move(@NotNull Path source, @NotNull Path target) {
        Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Deletes a file or a directory with its content; returns true if nothing is left at the
     * path.
     */
    public static boolean delete(@NotNull Path path) {
        try {
            if (Files.isDirectory(path) && !Files.isSymbolicLink(path)) {
                Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                        if (exc != null) {
                            throw exc;
                        }
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    }
                });
            } else {
                Files.deleteIfExists(path);
            }
            return true;
        } catch (IOException e) {
            return !Files.exists(path);
        }
    }

    public static boolean tryDelete(@NotNull Path path) {
        return delete(path);
    }

    public static void deleteQuietly(@Nullable Path path) {
        if (path != null) {
            delete(path);
        }
    }

    /**
     * Deletes the file when the JVM exits.
     */
    public static void deleteOnExit(@NotNull Path path) {
        path.toFile().deleteOnExit();
    }
}
