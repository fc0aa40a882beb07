package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file that the working directory state records for a branch.
 */
public final class DirFile {

    @NotNull
    private final RepoPath path;

    public DirFile(@NotNull RepoPath path) {
        this.path = path;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
