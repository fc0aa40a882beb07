/*
 * Maps a target of type T to a display name, a data source and an optional local path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileResolver<T> {
    @NotNull
    String getDisplayName(@NotNull T target);

    @NotNull
    DataSource getFileInfo(@NotNull T target);

    @Nullable
    Path getPath(@NotNull T target);

}
