package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A path found inside a repository: the kind and root of the repository, and the path relative
 * to that root.
 */
public final class LocatedPath {
    @NotNull
    private final VcsType vcsType;
    @NotNull
    private final Path repositoryPath;
    @NotNull
    private final RepoPath relativePath;

    public LocatedPath(@NotNull VcsType vcsType, @NotNull Path repositoryPath, @NotNull RepoPath relativePath) {
        this.vcsType = vcsType;
        this.repositoryPath = repositoryPath;
        this.relativePath = relativePath;
    }

    @NotNull
    public VcsType getVcsType() {
        return vcsType;
    }

    @NotNull
    public Path getRepositoryPath() {
        return repositoryPath;
    }

    @NotNull
    public RepoPath getRelativePath() {
        return relativePath;
    }
}
