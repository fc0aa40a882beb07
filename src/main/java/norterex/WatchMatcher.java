package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which changed files a watcher passes on.
 */
public interface WatchMatcher {

    boolean matches(@NotNull Path path);
}
