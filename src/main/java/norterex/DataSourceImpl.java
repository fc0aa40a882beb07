package norterex;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable value of a repository and a path in it. Equal when both the repository root and the
 * path are equal.
 */
public class DataSourceImpl implements DataSource {

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final RepoPath path;

    public DataSourceImpl(@NotNull RootedRepository repository, @NotNull RepoPath path) {
        this.repository = repository;
        this.path = path;
    }

    /**
     * For a repository known only by its root directory.
     */
    @NotNull
    public static DataSourceImpl create(@NotNull Path root, @NotNull RepoPath path) {
        return new DataSourceImpl(new ClientConfig(root), path);
    }

    @NotNull
    public static DataSourceImpl of(@NotNull Path root, @NotNull RepoPath path) {
        return create(root, path);
    }

    @NotNull
    public static DataSourceImpl forPath(@NotNull Path root, @NotNull RepoPath path) {
        return create(root, path);
    }

    /**
     * A plain value copy of any other source.
     */
    @NotNull
    public static DataSourceImpl of(@NotNull DataSource source) {
        if (source instanceof DataSourceImpl) {
            return (DataSourceImpl) source;
        }
        return new DataSourceImpl(source.getRepository(), source.getPath());
    }

    /**
     * The paths of the selected files as a set, e.g. for the words a commit message spell check
     * takes from the file names.
     */
    @NotNull
    public static Set<RepoPath> forFiles(@NotNull List<RepoPath> paths) {
        return new LinkedHashSet<>(paths);
    }

    @NotNull
    public static Set<RepoPath> fromSelection(@NotNull List<RepoPath> paths) {
        return forFiles(paths);
    }

    @Override
    @NotNull
    public RootedRepository getRepository() {
        return repository;
    }

    @Override
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataSourceImpl)) {
            return false;
        }
        final DataSourceImpl other = (DataSourceImpl) obj;
        return Objects.equals(getRoot(), other.getRoot()) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getRoot(), path);
    }

    @Override
    public String toString() {
        return getRoot() + path.getPath();
    }
}
