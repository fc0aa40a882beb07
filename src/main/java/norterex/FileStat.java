package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the status check needs to know of a working tree file: its kind, mode, size, times and
 * content.
 */
public interface FileStat {

    @NotNull
    FileType getType();

    boolean isExecutable();

    long getSize();

    /** The modification time in milliseconds. */
    long getLastModified();

    /** The creation (status change) time in milliseconds. */
    long getCreationTime();

    @NotNull
    String getAbsolutePath();

    @NotNull
    String getName();

    boolean isFile();

    @NotNull
    ContentSource getContentSource();

    default boolean exists() {
        return getType() != FileType.UNKNOWN;
    }

    default long getModifiedNanos() {
        return getLastModified() * 1_000_000L;
    }

    default long getChangedNanos() {
        return getCreationTime() * 1_000_000L;
    }

    @NotNull
    default Path getFile() {
        return Paths.get(getAbsolutePath());
    }

    /** The target of a symbolic link, null when the file is none or cannot be read. */
    @Nullable
    default String getSymlinkTarget() {
        if (getType() != FileType.SYMLINK) {
            return null;
        }
        try {
            return Files.readSymbolicLink(getFile()).toString();
        } catch (IOException e) {
            return null;
        }
    }
}
