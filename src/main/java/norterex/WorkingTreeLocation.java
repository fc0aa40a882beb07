package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a repository whose working tree is modelled: a top-level repository, or a submodule
 * given by its parent and its path within the parent.
 */
public final class WorkingTreeLocation {
    @NotNull
    private final ClientConfig config;
    @Nullable
    private final WorkingTreeLocation parent;
    @NotNull
    private final Path path;

    private WorkingTreeLocation(@NotNull ClientConfig config, @Nullable WorkingTreeLocation parent, @NotNull Path path) {
        this.config = config;
        this.parent = parent;
        this.path = path;
    }

    /** A top-level repository. */
    @NotNull
    public static WorkingTreeLocation of(@NotNull ClientConfig config) {
        return new WorkingTreeLocation(config, null, config.getRootPath());
    }

    /** The submodule at the given path of the parent repository. */
    @NotNull
    public static WorkingTreeLocation of(@NotNull WorkingTreeLocation parent, @NotNull RepoPath path) {
        final Path location = RepoPath.resolveIn(parent.getPath(), path);
        return new WorkingTreeLocation(new ClientConfig(location), parent, location);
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
    public WorkingTreeLocation getParent() {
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
        if (!(o instanceof WorkingTreeLocation)) {
            return false;
        }
        final WorkingTreeLocation other = (WorkingTreeLocation) o;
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
