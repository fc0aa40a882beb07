/*
 * Wraps a directory path as a repository context that is compared and hashed by that path alone.
 * resolve goes through of to get the context's directory, then resolves the repository-relative
 * path below it.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository or submodule given by its directory.
 */
public final class FilePath implements CommitRepository {

    @NotNull
    private final Path path;

    public FilePath(@NotNull Path path) {
        this.path = path;
    }

    /**
     * The directory of the path below the context's directory.
     */
    @NotNull
    public static FilePath resolve(@NotNull GitContext context, @NotNull RepoPath path) {
        return new FilePath(RepoPath.resolveIn(of(context).getPath(), path));
    }

    /**
     * Any context that is not a FilePath makes this throw IllegalArgumentException, so resolve
     * fails for it too.
     */
    @NotNull
    static FilePath of(@NotNull GitContext context) {
        if (context instanceof FilePath) {
            return (FilePath) context;
        }
        throw new IllegalArgumentException("Not a directory context: " + context);
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    /**
     * Equality and hash code rest only on path, so instances for equal Paths act as one map key.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof FilePath && ((FilePath) obj).path.equals(path);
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
