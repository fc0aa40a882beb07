/*
 * Receives a repository frame with an optional name and an optional path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryFrameCallback {
    void accept(@Nullable String name, @NotNull RepositoryFrame frame, @Nullable Path path);
}
