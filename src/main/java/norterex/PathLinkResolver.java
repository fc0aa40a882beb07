package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves symbolic links of a watched tree, e.g. a .git entry that points to another directory.
 */
@FunctionalInterface
public interface PathLinkResolver {
    /** Follows the links of an existing path when asked; a missing path is returned as it is. */
    PathLinkResolver DEFAULT = (path, followLinks) -> followLinks && Files.exists(path) ? path.toRealPath() : path;

    @NotNull
    Path resolveLink(@NotNull Path path, boolean followLinks) throws IOException;
}
