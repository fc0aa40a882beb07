package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sides of the index editor's compares: the file the side shows is its own local copy.
 */
final class IndexCompareSide {

    private IndexCompareSide() {
    }

    /**
     * A side for the file at the path, showing the given revision of it.
     */
    @NotNull
    static ComparedFile create(@NotNull String name, @NotNull Path path, @NotNull String label, @Nullable RevisionRef revision,
                               @NotNull LocalContent content, @Nullable FileContents fileHandle, @Nullable DataSource file) {
        return new CompareSide(name, path, path, label, revision, content, fileHandle, file);
    }
}
