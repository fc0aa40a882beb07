package norterex;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the nested repositories (submodules and other repositories) below a working tree: the
 * directories that have a .git entry. The repositories' own contents are not searched.
 */
public final class RepositoryScanner {

    @NotNull
    private final Set<RepoPath> paths;

    private RepositoryScanner(@NotNull Set<RepoPath> paths) {
        this.paths = Collections.unmodifiableSet(paths);
    }

    /**
     * @param recursive whether nested repositories inside nested repositories are found too
     */
    @NotNull
    public static RepositoryScanner scan(@NotNull SubmoduleContext context, boolean recursive, @NotNull FileFilters settings) {
        final Set<RepoPath> found = new HashSet<>();
        collect(context.getDirectory(), RepoPath.ROOT, recursive, found);
        return new RepositoryScanner(found);
    }

    /**
     * The nested repositories of a repository's working tree, at any depth.
     */
    @NotNull
    public static Set<RepoPath> collectPaths(@NotNull LocalGitRepository repository) {
        final Set<RepoPath> found = new HashSet<>();
        collect(repository.getAdminDir(), RepoPath.ROOT, true, found);
        return found;
    }

    @NotNull
    public Set<RepoPath> getPaths() {
        return paths;
    }

    private static void collect(@NotNull Path root, @NotNull RepoPath dir, boolean recursive, @NotNull Set<RepoPath> found) {
        final Path directory = RepoPath.resolveIn(root, dir);
        final String adminName = LocalGitRepository.DOT_GIT.getName();
        try (DirectoryStream<Path> children = Files.newDirectoryStream(directory)) {
            for (Path child : children) {
                final String name = child.getFileName().toString();
                if (name.equals(adminName) || !Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
                    continue;
                }
                final RepoPath childPath = RepoPath.child(dir, name);
                if (Files.exists(child.resolve(adminName), LinkOption.NOFOLLOW_LINKS)) {
                    found.add(childPath);
                    if (recursive) {
                        collect(root, childPath, true, found);
                    }
                } else {
                    collect(root, childPath, recursive, found);
                }
            }
        } catch (IOException e) {
            // an unreadable directory holds no repositories we can use
        }
    }
}
