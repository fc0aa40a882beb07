package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a repository by its root directory; two configs for the same directory are equal.
 */
public final class ClientConfig implements LogRepository, RepositoryHandle {

    @NotNull
    private final Path path;

    public ClientConfig(@NotNull Path path) {
        this.path = path.toAbsolutePath().normalize();
    }

    /** The config of the submodule registered at the given path of the parent repository. */
    @NotNull
    public static ClientConfig create(@NotNull RootedRepository parent, @NotNull RepoPath path) throws PathException {
        return new ClientConfig(parent.resolveGitlink(path));
    }

    /**
     * Whether both name the same repository: repositories and paths are compared by their root
     * directory, other values by equality. Two nulls are equal.
     */
    public static boolean areEqual(@Nullable Object first, @Nullable Object second) {
        return Objects.equals(keyOf(first), keyOf(second));
    }

    public static boolean matches(@Nullable Object first, @Nullable Object second) {
        return areEqual(first, second);
    }

    public static boolean isSameRepository(@Nullable Object first, @Nullable Object second) {
        return areEqual(first, second);
    }

    public static boolean sameRepository(@Nullable Object first, @Nullable Object second) {
        return areEqual(first, second);
    }

    public static boolean sameValue(@Nullable Object first, @Nullable Object second) {
        return areEqual(first, second);
    }

    @Nullable
    private static Object keyOf(@Nullable Object value) {
        if (value instanceof RootedRepository) {
            value = ((RootedRepository) value).getPath();
        }
        if (value instanceof Path) {
            return ((Path) value).toAbsolutePath().normalize();
        }
        return value;
    }

    @NotNull
    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClientConfig && path.equals(((ClientConfig) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
