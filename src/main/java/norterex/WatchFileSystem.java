package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Watches directories for changes and reports them to the watched root.
 */
public interface WatchFileSystem {
    /** Watches the directory and everything below it; changes go to root.onChange. */
    void watch(@NotNull Path directory, @NotNull WatchedRoot root) throws IOException;
}
