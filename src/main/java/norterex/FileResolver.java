package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps an opaque target to its display name, file info and path; the path may be null.
 */
public interface FileResolver {
    @NotNull
    String getDisplayName(@NotNull Object target);

    @NotNull
    DataSource getFileInfo(@NotNull Object target);

    @Nullable
    Path getPath(@NotNull Object target);

}
