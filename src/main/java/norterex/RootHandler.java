package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens repository roots and looks after them while they are open: adding, scanning and
 * removing.
 */
public interface RootHandler<T> {

    /**
     * Opens the root at the path, nested in the parent root if one is given.
     */
    @NotNull
    T openRoot(@NotNull Path pathToRoot, @Nullable T parentRoot);

    void addRoot(@NotNull T root);

    void removeRoot(@NotNull T root);

    /**
     * Scans the root again for the repositories it holds.
     */
    void scanRoot(@NotNull T root);
}
