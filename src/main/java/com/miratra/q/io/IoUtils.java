package com.miratra.q.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ControlPair;
import norterex.ExtractionOptions;

/**
 * Helpers for streams, files and directories.
 */
public final class IoUtils {

    private IoUtils() {
    }

    // ---- streams -----------------------------------------------------------------------------

    /**
     * Creates the directory if needed and removes the files in it that the filter accepts, so they
     * can be extracted anew (subdirectories too when recursive). A file that cannot be removed,
     * e.g. because another process uses it, is left and later replaced in place.
     */
    public static void prepareDirectory(@NotNull Path directory, boolean recursive, @NotNull DirectoryStream.Filter<Path> filter,
                                        @NotNull ExtractionOptions options) throws IOException {
        Files.createDirectories(directory);
        try (Stream<Path> files = recursive ? Files.walk(directory) : Files.list(directory)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file) && filter.accept(file)) {
                    try {
                        Files.delete(file);
                    } catch (IOException e) {
                        // in use: it is overwritten when extracted
                    }
                }
            }
        }
    }

    /**
     * Closes the stream, ignoring a failure.
     */
    public static void close(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more to do with it
        }
    }

    /**
     * Copies the whole input into the output and returns the number of bytes.
     */
    public static long copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        long count = 0;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            count += read;
        }
        return count;
    }

    @NotNull
    public static byte[] readAll(@NotNull InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    @NotNull
    public static byte[] readAllBytes(@NotNull InputStream in) throws IOException {
        return readAll(in);
    }

    @NotNull
    public static byte[] readBytes(@NotNull InputStream in) throws IOException {
        return readAll(in);
    }

    @NotNull
    public static byte[] readFully(@NotNull InputStream in) throws IOException {
        return readAll(in);
    }

    @NotNull
    public static String readString(@NotNull InputStream in, @NotNull String charset) throws IOException {
        return new String(readAll(in), getCharset(charset));
    }

    /**
     * Reads the stream as text in the platform's encoding.
     */
    @NotNull
    public static String readString(@NotNull InputStream in) throws IOException {
        return new String(readAll(in), Charset.defaultCharset());
    }

    /**
     * Whether both streams have the same bytes.
     */
    public static boolean contentEquals(@NotNull InputStream left, @NotNull InputStream right) throws IOException {
        final byte[] leftBuffer = new byte[8192];
        final byte[] rightBuffer = new byte[8192];
        while (true) {
            final int leftCount = readBlock(left, leftBuffer);
            final int rightCount = readBlock(right, rightBuffer);
            if (leftCount != rightCount) {
                return false;
            }
            if (leftCount <= 0) {
                return true;
            }
            for (int i = 0; i < leftCount; i++) {
                if (leftBuffer[i] != rightBuffer[i]) {
                    return false;
                }
            }
        }
    }

    /**
     * Fills the buffer as far as the stream allows; returns the bytes read, 0 at the end.
     */
    private static int readBlock(@NotNull InputStream in, @NotNull byte[] buffer) throws IOException {
        int count = 0;
        while (count < buffer.length) {
            final int read = in.read(buffer, count, buffer.length - count);
            if (read < 0) {
                break;
            }
            count += read;
        }
        return count;
    }

    /**
     * The charset of the name, failing with an IOException for an unknown name.
     */
    @NotNull
    public static Charset getCharset(@NotNull String name) throws IOException {
        try {
            return Charset.forName(name);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            throw new IOException("Unsupported encoding '" + name + "'", e);
        }
    }

    // ---- files and directories ---------------------------------------------------------------

    /**
     * Copies a file, replacing an existing target only if asked to.
     */
    public static void copyFile(@NotNull Path source, @NotNull Path target, boolean replace) throws IOException {
        if (replace) {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.copy(source, target);
        }
    }

    /**
     * Copies the resource at the URL into the file, creating missing directories; an existing
     * file is only replaced with {@link CopyOptions#REPLACE}.
     */
    public static void copyUrl(@NotNull URL url, @NotNull Path target, @NotNull CopyOptions options) throws IOException {
        final Path parent = target.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        try (InputStream in = url.openStream()) {
            if (options == CopyOptions.REPLACE) {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(in, target);
            }
        }
    }

    /**
     * Creates a new empty file in the directory.
     */
    @NotNull
    public static Path createTempFile(@NotNull String prefix, @Nullable String suffix, @NotNull Path directory) throws IOException {
        return Files.createTempFile(directory, prefix, suffix);
    }

    /**
     * The last modification time in milliseconds, 0 if the file does not exist.
     */
    public static long getLastModified(@NotNull Path path) {
        return path.toFile().lastModified();
    }

    @NotNull
    public static Path normalize(@NotNull Path path) {
        return path.toAbsolutePath().normalize();
    }

    /**
     * The entries of the directory, sorted by name; empty if it is no directory.
     */
    @NotNull
    @SneakyThrows(IOException.class)
    public static List<Path> listDirectory(@NotNull Path directory) {
        if (!Files.isDirectory(directory)) {
            return Collections.emptyList();
        }
        final List<Path> result = new ArrayList<>();
        try (Stream<Path> entries = Files.list(directory)) {
            entries.forEach(result::add);
        }
        Collections.sort(result);
        return result;
    }

    @NotNull
    public static List<Path> listChildren(@NotNull Path directory) {
        return listDirectory(directory);
    }

    /**
     * The entries of the directory without Git's own ".git" entry.
     */
    @NotNull
    public static List<Path> listDirectoryFiltered(@NotNull Path directory) {
        final List<Path> result = new ArrayList<>();
        for (final Path entry : listDirectory(directory)) {
            final Path name = entry.getFileName();
            if (name == null || !name.toString().equals(".git")) {
                result.add(entry);
            }
        }
        return result;
    }

    // ---- environment -------------------------------------------------------------------------

    /**
     * The PATH variable of the environment with the directory put in front: the pair's first is
     * the variable's name as the environment spells it (e.g. "Path" on Windows), second the value.
     */
    @NotNull
    public static ControlPair pathEntry(@NotNull String directory, @NotNull Map env) {
        String key = "PATH";
        for (final Object name : env.keySet()) {
            if (name instanceof String && ((String) name).equalsIgnoreCase("PATH")) {
                key = (String) name;
                break;
            }
        }
        final Object existing = env.get(key);
        final String value = existing != null && !existing.toString().isEmpty()
                ? directory + File.pathSeparator + existing
                : directory;
        return new ControlPair(key, value);
    }

    @NotNull
    public static ControlPair createPathEntry(@NotNull String directory, @NotNull Map env) {
        return pathEntry(directory, env);
    }
}
