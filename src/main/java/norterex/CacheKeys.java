package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keys of cached views: two views of the same repository and working path share a key.
 */
public final class CacheKeys {

    private CacheKeys() {
    }

    @NotNull
    public static String compute(@NotNull Path repositoryRoot, @Nullable Path workingPath) {
        String root = repositoryRoot.toAbsolutePath().normalize().toString();
        return workingPath != null ? root + "|" + workingPath.normalize() : root;
    }
}
