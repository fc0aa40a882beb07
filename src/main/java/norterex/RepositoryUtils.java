package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tests on repository locations.
 */
public final class RepositoryUtils {
    private RepositoryUtils() {
    }

    /** True if the repository is the root's own or lies inside its work tree, as a submodule or nested repository does. */
    public static boolean isWithin(@Nullable RepositoryRoot root, @NotNull RootedRepository repository) {
        if (root == null) {
            return false;
        }
        final Path rootPath = root.getPath().toAbsolutePath().normalize();
        final Path path = repository.getPath().toAbsolutePath().normalize();
        return path.startsWith(rootPath);
    }
}
