/*
 * Holds a target path and a source path; the getters may return null and the setters take non-null
 * paths.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecentPaths {

    @Nullable
    Path getTarget();

    void setTarget(@NotNull Path target);

    @Nullable
    Path getSource();

    void setSource(@NotNull Path source);
}
