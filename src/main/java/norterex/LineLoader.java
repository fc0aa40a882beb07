package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the lines of files.
 */
public interface LineLoader {

    /**
     * Starts loading at most maxLines lines of the file.
     */
    @NotNull
    LoadResult load(@NotNull String path, int maxLines);
}
