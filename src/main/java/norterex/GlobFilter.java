/*
 * Directory-stream filter that compiles a glob once with the default file system's matcher and
 * tests only the last name element of each path.
 */
package norterex;

import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts the paths whose file name matches a glob pattern, e.g. "*jnidispatch*".
 */
public final class GlobFilter implements DirectoryStream.Filter<Path> {
    @NotNull
    private final PathMatcher matcher;

    public GlobFilter(@NotNull String glob) {
        this.matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
    }

    @Override
    public boolean accept(Path path) {
        final Path name = path.getFileName();
        // The root path has no file name and is rejected; because only the name is matched, a glob
        // containing a slash never matches.
        return name != null && matcher.matches(name);
    }
}
