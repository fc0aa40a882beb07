package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the changes a {@link Watcher} sees in the file system.
 */
public interface WatchCallback {

    void onChange(@NotNull Path path, @NotNull ChangeKind kind);
}
