package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Asked when a repository is in use by a running Git command: whether to refresh it anyway.
 */
@FunctionalInterface
public interface RefreshGate {
    RefreshGate ALWAYS = path -> true;

    /** False skips the refresh of the repository at path. */
    boolean isRefreshAllowed(@NotNull Path path);
}
