package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a repository path to the form under which paths are compared, e.g. lower case for a
 * case-insensitive file system.
 */
public abstract class PathMapper {

    /** Compares paths as they are. */
    public static final PathMapper IDENTITY = new PathMapper() {
        @Override
        public RepoPath map(RepoPath path) {
            return path;
        }
    };

    public abstract RepoPath map(@NotNull RepoPath path);
}
