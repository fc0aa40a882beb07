package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or directory of a repository: the repository plus a path relative to its root.
 */
public interface DataSource extends RepoFile, RepoRef {

    /**
     * The last path segment; for the root path the name of the repository directory.
     */
    @NotNull
    default String getName() {
        final RepoPath path = getPath();
        if (!path.isRoot()) {
            return path.getName();
        }
        final Path fileName = getRoot().getFileName();
        return fileName != null ? fileName.toString() : getRoot().toString();
    }

    @NotNull
    default Path getRoot() {
        return getRepository().getRoot();
    }

    /**
     * The path without leading slash, "." for the root.
     */
    @NotNull
    default String getRelativePath() {
        return getPath().getUnrootedPath();
    }

    /**
     * The source as the revision of its file; a source of the working tree is its own revision.
     */
    @NotNull
    default DataSource getRevision() {
        return this;
    }

    /**
     * Whether messages name the source by its absolute path: for the repository root, whose name
     * alone does not tell where it is.
     */
    default boolean showsAbsolutePath() {
        return getPath().isRoot();
    }

    // Other names callers use for the values above.

    @NotNull
    default String getDisplayName() {
        return getName();
    }

    @NotNull
    default String getPathName() {
        return getName();
    }

    @NotNull
    default String getDisplayPath() {
        return getRelativePath();
    }

    @NotNull
    default RepoPath getRepoPath() {
        return getPath();
    }

    @NotNull
    default RepoPath getRootPath() {
        return getPath();
    }

    @NotNull
    default RootedRepository getContext() {
        return getRepository();
    }

    @NotNull
    default RootedRepository getClientConfig() {
        return getRepository();
    }

    @NotNull
    default RootedRepository getModelRepository() {
        return getRepository();
    }

    @NotNull
    default RootedRepository getSettings() {
        return getRepository();
    }

    @NotNull
    default RootedRepository getRepositoryRoot() {
        return getRepository();
    }

    /**
     * The working-tree file of the source.
     */
    @NotNull
    default Path getLocalPath() {
        return toPath(this);
    }

    @NotNull
    default Path getDirectory() {
        return toPath(this);
    }

    @NotNull
    default Path getLocation() {
        return toPath(this);
    }

    /**
     * The working-tree file of the source.
     */
    @NotNull
    static Path toPath(@NotNull DataSource source) {
        return RepoPath.resolveStrict(source.getRoot(), source.getPath());
    }

    @NotNull
    static Path getFile(@NotNull DataSource source) {
        return toPath(source);
    }

    @NotNull
    static Path workingFileOf(@NotNull DataSource source) {
        return toPath(source);
    }

    /**
     * The path relative to the repository root with forward slashes, "." for the root.
     */
    @NotNull
    static String toRelativeString(@NotNull DataSource source) {
        return source.getRelativePath();
    }

    /**
     * The text naming a graph item: the file of its revision, or its repository path for an item
     * without revision.
     */
    @NotNull
    static String getLabel(@NotNull GraphItem item) {
        final RevisionInfo info = item.getInfo();
        return info != null ? toRelativeString(info.getFile()) : item.getPath().getPath();
    }

    /**
     * Same repository root and same path; two nulls count as the same.
     */
    static boolean isSame(@Nullable DataSource first, @Nullable DataSource second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return Objects.equals(first.getRoot(), second.getRoot()) && Objects.equals(first.getPath(), second.getPath());
    }

    static boolean sameSource(@Nullable DataSource first, @Nullable DataSource second) {
        return isSame(first, second);
    }

    static boolean matches(@Nullable DataSource first, @Nullable DataSource second) {
        return isSame(first, second);
    }
}
