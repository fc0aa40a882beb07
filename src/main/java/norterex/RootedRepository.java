package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository known by its root directory; paths inside it are resolved against that root.
 */
public interface RootedRepository extends CoreRepository {

    /**
     * The root directory of the repository's working tree.
     */
    @NotNull
    Path getPath();

    @NotNull
    default Path getRoot() {
        return getPath();
    }

    @NotNull
    default Path getDirectory() {
        return getPath();
    }

    @NotNull
    default Path getRootPath() {
        return getPath();
    }

    @NotNull
    default Path getRootDir() {
        return getPath();
    }

    @NotNull
    default Path getRootDirectory() {
        return getPath();
    }

    @NotNull
    default Path getRepositoryPath() {
        return getPath();
    }

    @NotNull
    default Path getLabel() {
        return getPath();
    }

    /**
     * The name of the root directory.
     */
    @NotNull
    default String getName() {
        final Path name = getPath().getFileName();
        return name != null ? name.toString() : getPath().toString();
    }

    /**
     * Whether the root directory still exists.
     */
    default boolean isAvailable() {
        return Files.isDirectory(getPath());
    }

    /**
     * The file system path of a repository path; the root path gives the root directory.
     */
    @NotNull
    default Path toFilePath(@NotNull RepoPath path) throws PathException {
        if (path.isRoot()) {
            return getPath();
        }
        return RepoPath.resolveStrict(getPath(), path);
    }

    @NotNull
    default Path resolvePath(@NotNull RepoPath path) throws PathException {
        return toFilePath(path);
    }

    @NotNull
    default Path resolve(@NotNull RepoPath path) throws PathException {
        return toFilePath(path);
    }

    @NotNull
    default Path toPath(@NotNull RepoPath path) throws PathException {
        return toFilePath(path);
    }

    /**
     * The root directory of the submodule registered at the given path.
     */
    @NotNull
    default Path resolveGitlink(@NotNull RepoPath path) throws PathException {
        return toFilePath(path);
    }

    /**
     * The repository path of a file below the root, null when it lies outside.
     */
    @Nullable
    default RepoPath toRepoPath(@NotNull Path path) {
        return PathFormatter.toRepoPath(getPath(), path);
    }

    @Nullable
    default RepoPath resolve(@NotNull Path path) {
        return toRepoPath(path);
    }

    /**
     * The ref state kept for the repository: its current branch and the refs its branches are
     * tracked against.
     */
    @NotNull
    default RefResolver getRefResolver() {
        return RepositoryRefStates.getInstance().get(getPath()).getRefResolver();
    }
}
