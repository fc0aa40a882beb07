package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * Where the parts of a Git repository are in the file system.
 */
public final class JGitRepository {

    private static final String GITDIR_PREFIX = "gitdir:";

    private JGitRepository() {
    }

    /**
     * True for a work tree with a ".git" entry and for a bare repository.
     */
    public static boolean looksLikeRepository(@NotNull Path directory) {
        return Files.exists(directory.resolve(Constants.DOT_GIT))
               || RepositoryCache.FileKey.isGitRepository(directory.toFile(), FS.DETECTED);
    }

    /**
     * The work tree of a path that names a repository's ".git" directory; any other path is
     * returned as it is.
     */
    @NotNull
    public static Path resolveWorkTreeRoot(@NotNull Path path, @NotNull FileFilters fileSystem) {
        Path name = path.getFileName();
        Path parent = path.getParent();
        if (name != null && parent != null && Constants.DOT_GIT.equals(name.toString())
            && RepositoryCache.FileKey.isGitRepository(path.toFile(), fileSystem.getFs())) {
            return parent;
        }
        return path;
    }

    /**
     * The administrative directory of a work tree: its ".git" directory, or the directory a
     * ".git" file points to (as for submodules and linked work trees). A bare repository is its
     * own administrative directory.
     */
    @NotNull
    public static Path resolveAdminDir(@NotNull Path root) {
        Path dotGit = root.resolve(Constants.DOT_GIT);
        if (Files.isDirectory(dotGit)) {
            return dotGit;
        }
        if (Files.isRegularFile(dotGit)) {
            try {
                String content = new String(Files.readAllBytes(dotGit), StandardCharsets.UTF_8).trim();
                if (content.startsWith(GITDIR_PREFIX)) {
                    return root.resolve(content.substring(GITDIR_PREFIX.length()).trim()).normalize();
                }
            } catch (IOException e) {
                // an unreadable .git file is taken as the administrative directory itself
            }
            return dotGit;
        }
        return root;
    }
}
