package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The attributes of a file of the working tree as a scan read them.
 */
public interface FileAttributes {

    @NotNull
    FileType getType();

    boolean isExecutable();

    long getSize();

    /** The modification time in milliseconds. */
    long getLastModified();

    /** The creation (status change) time in milliseconds. */
    long getCreationTime();

    @Nullable
    Path getPath();

    @NotNull
    String getName();
}
