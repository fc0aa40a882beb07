package com.miratra.common.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.util.io.StreamSource;
import norterex.JdkLogger;

/**
 * Helpers for streams, files, directories and HTTP connections.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Copies the whole input into the output; neither stream is closed. Returns the byte count.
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

    /**
     * Copies a file, replacing the target.
     */
    public static void copy(@NotNull Path source, @NotNull Path target) throws IOException {
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reads the stream to its end and returns the number of bytes read.
     */
    public static long countBytes(@NotNull InputStream in) throws IOException {
        final byte[] buffer = new byte[8192];
        long count = 0;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            count += read;
        }
        return count;
    }

    @NotNull
    public static InputStream toBuffered(@NotNull InputStream in) {
        return in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
    }

    /**
     * Reads exactly length bytes into the buffer, failing with EOFException at an early end.
     */
    public static void readFully(@NotNull InputStream in, @NotNull byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            final int read = in.read(buffer, offset, length);
            if (read < 0) {
                throw new EOFException("Unexpected end of stream, " + length + " bytes missing.");
            }
            offset += read;
            length -= read;
        }
    }

    /**
     * Skips exactly count bytes, failing with EOFException at an early end.
     */
    public static void skipFully(@NotNull InputStream in, long count) throws IOException {
        while (count > 0) {
            final long skipped = in.skip(count);
            if (skipped > 0) {
                count -= skipped;
            } else if (in.read() >= 0) {
                count--;
            } else {
                throw new EOFException("Unexpected end of stream, " + count + " bytes not skipped.");
            }
        }
    }

    /**
     * The SHA-1 of the source's content as lower-case hex.
     */
    @NotNull
    public static String computeHash(@NotNull StreamSource source) throws NoSuchAlgorithmException, IOException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = source.open()) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }
        final StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    @NotNull
    public static String encodeBase64(@NotNull byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @NotNull
    public static InputStream openInputStream(@NotNull URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    /**
     * The body of the response: the error stream for an error status, else the input stream.
     */
    @NotNull
    public static InputStream responseStream(@NotNull HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() >= 400) {
            final InputStream error = connection.getErrorStream();
            if (error != null) {
                return error;
            }
        }
        return connection.getInputStream();
    }

    /**
     * Creates an empty file with a unique name in the directory.
     */
    @NotNull
    public static Path createTempPath(@NotNull String prefix, @Nullable String suffix, @NotNull Path directory) throws IOException {
        return Files.createTempFile(directory, prefix, suffix);
    }

    /**
     * Marks a temporary file to be deleted when the application exits.
     */
    public static void registerTempFile(@NotNull Path path, @NotNull JdkLogger log) {
        deleteOnExit(path, log);
    }

    public static void deleteOnExit(@NotNull Path path, @NotNull JdkLogger log) {
        try {
            path.toFile().deleteOnExit();
            log.debug("Deleting on exit: " + path);
        } catch (UnsupportedOperationException | SecurityException e) {
            log.warn("Can't delete on exit: " + path, e);
        }
    }

    /**
     * Sets the file's modification time to now; a failure is only logged.
     */
    public static void setLastModified(@NotNull Path path, @NotNull JdkLogger log) {
        try {
            Files.setLastModifiedTime(path, FileTime.fromMillis(System.currentTimeMillis()));
        } catch (IOException e) {
            log.warn("Can't set the modification time of " + path, e);
        }
    }

    /**
     * The path of target relative to base, with '/' separators, or null if there is none (e.g. on
     * another drive).
     */
    @Nullable
    public static String relativize(@NotNull Path base, @NotNull Path target) {
        final Path absoluteBase = base.toAbsolutePath().normalize();
        final Path absoluteTarget = target.toAbsolutePath().normalize();
        if (!absoluteBase.getRoot().equals(absoluteTarget.getRoot())) {
            return null;
        }
        try {
            return absoluteBase.relativize(absoluteTarget).toString().replace('\\', '/');
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The entries of the directory; empty if it can't be read.
     */
    @NotNull
    public static List<Path> listChildren(@NotNull Path directory) {
        try (Stream<Path> entries = Files.list(directory)) {
            return entries.collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The regular files of the directory; empty if it can't be read.
     */
    @NotNull
    public static List<Path> listFiles(@NotNull Path directory) {
        final List<Path> files = new ArrayList<>();
        for (Path child : listChildren(directory)) {
            if (Files.isRegularFile(child)) {
                files.add(child);
            }
        }
        return files;
    }
}
