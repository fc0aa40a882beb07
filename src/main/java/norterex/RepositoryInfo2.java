package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a repository whose working tree is modelled: a top-level repository, or a submodule
 * given by its parent and its path within the parent.
 */
public final class RepositoryInfo2 {
    @NotNull
    private final ClientConfig config;
    @Nullable
    private final RepositoryInfo2 parent;
    @NotNull
    private final Path path;

    private RepositoryInfo2(@NotNull ClientConfig config, @Nullable RepositoryInfo2 parent, @NotNull Path path) {
        this.config = config;
        this.parent = parent;
        this.path = path;
    }

    /** A top-level repository. */
    @NotNull
    public static RepositoryInfo2 of(@NotNull ClientConfig config) {
        return new RepositoryInfo2(config, null, config.getRootPath());
    }

    /** The submodule at the given path of the parent repository. */
    @NotNull
    public static RepositoryInfo2 of(@NotNull RepositoryInfo2 parent, @NotNull RepoPath path) {
        final Path location = RepoPath.resolveIn(parent.getPath(), path);
        return new RepositoryInfo2(new ClientConfig(location), parent, location);
    }

    @NotNull
    public ClientConfig getClientConfig() {
        return getConfig();
    }

    @NotNull
    public ClientConfig getConfig() {
        return config;
    }

    /** The repository this one is a submodule of, null for a top-level repository. */
    @Nullable
    public RepositoryInfo2 getParent() {
        return parent;
    }

    /** The root directory of the working tree. */
    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public Path getRepositoryPath() {
        return path;
    }

    /**
     * The root directory as an absolute repository path, so the location of one repository can be
     * made relative to another.
     */
    @NotNull
    public RepoPath getRepo() {
        return RepoPath.fromAbsolute(path.toAbsolutePath().toString().replace('\\', '/'));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RepositoryInfo2)) {
            return false;
        }
        final RepositoryInfo2 other = (RepositoryInfo2) o;
        return path.equals(other.path) && Objects.equals(parent, other.parent);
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
