package com.miratra.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.DeleteListeners;

/**
 * File and stream helpers.
 */
public final class IoUtils {
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    public static void copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
        com.miratra.q.io.IoUtils.copy(in, out);
    }

    /**
     * Like copy, but a failure is thrown unchecked.
     */
    public static void copyStream(@NotNull InputStream in, @NotNull OutputStream out) {
        try {
            copy(in, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @NotNull
    public static byte[] readFully(@NotNull InputStream in) throws IOException {
        return com.miratra.q.io.IoUtils.readFully(in);
    }

    /**
     * Writes the resource to the file, replacing it; missing parent directories are created.
     */
    public static void copyToFile(@NotNull URL resource, @NotNull Path file) throws IOException {
        final Path parent = file.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (InputStream in = resource.openStream()) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Reads and discards the response of the connection, so it can be reused.
     */
    public static void consumeResponse(@NotNull HttpURLConnection connection) throws IOException {
        final InputStream in = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                ? connection.getErrorStream()
                : connection.getInputStream();
        if (in == null) {
            return;
        }
        try (InputStream stream = in) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            while (stream.read(buffer) != -1) {
                // discard
            }
        }
    }

    /**
     * The children of the directory; empty when it is no directory or cannot be read.
     */
    @NotNull
    public static Collection<Path> listEntries(@NotNull Path directory) {
        try {
            return listFiles(directory);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    @NotNull
    public static List<Path> listFiles(@NotNull Path directory) throws IOException {
        final List<Path> children = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            for (Path child : stream) {
                children.add(child);
            }
        }
        return children;
    }

    public static void delete(@NotNull Path path) throws IOException {
        Files.deleteIfExists(path);
    }

    /**
     * Deletes the file, or the directory with everything below it (symbolic links are deleted, not
     * followed); with keepRoot a directory itself stays. Each deleted path is told to
     * deletedListener, each one that could not be deleted to failedListener. True when nothing
     * failed.
     */
    public static boolean deleteRecursively(@NotNull Path path, boolean keepRoot, @NotNull DeleteListeners deletedListener, @NotNull DeleteListeners failedListener) {
        boolean success = true;
        if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            final List<Path> children;
            try {
                children = listFiles(path);
            } catch (IOException e) {
                failedListener.onPath(path);
                return false;
            }
            for (Path child : children) {
                success &= deleteRecursively(child, false, deletedListener, failedListener);
            }
        }
        if (keepRoot) {
            return success;
        }
        try {
            Files.deleteIfExists(path);
            deletedListener.onPath(path);
        } catch (IOException e) {
            failedListener.onPath(path);
            success = false;
        }
        return success;
    }

    public static boolean isSameFileStore(@NotNull Path path1, @NotNull Path path2) throws IOException {
        return Files.getFileStore(path1).equals(Files.getFileStore(path2));
    }

    /**
     * The top-most directory above the path that lies on the same file store, i.e. its mount
     * point; null when the file store cannot be read.
     */
    @Nullable
    public static Path getFileSystemRoot(@NotNull Path path) {
        try {
            Path current = path.toAbsolutePath().normalize();
            final FileStore store = Files.getFileStore(current);
            Path parent = current.getParent();
            while (parent != null && Files.getFileStore(parent).equals(store)) {
                current = parent;
                parent = current.getParent();
            }
            return current;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True when the path is the given directory or lies below it.
     */
    public static boolean isAncestorOrEqual(@NotNull Path path, @NotNull Path directory) {
        return path.toAbsolutePath().normalize().startsWith(directory.toAbsolutePath().normalize());
    }
}
