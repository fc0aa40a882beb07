package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Marks directories as locked while an operation such as a clone writes into them.
 */
public interface FileLocker {

    void setLocked(@NotNull Path path, boolean locked);
}
