package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The scan context of a watched admin directory that lies apart from its working tree: every
 * changed path is a path inside the admin directory of the working tree at the common root.
 */
final class CommonScanFilter extends ScanContext {

    @NotNull
    private final Path adminDirectory;

    CommonScanFilter(@NotNull Path adminDirectory, @NotNull Path commonRoot) {
        super(commonRoot);
        this.adminDirectory = adminDirectory;
    }

    @Override
    public boolean resolve(@NotNull RepoPath path, @NotNull PathInfo info) {
        info.clear();
        if (RepoPath.resolveInOrNull(adminDirectory, path) == null) {
            return false;
        }
        info.adminPath = path.isRoot() ? LocalGitRepository.DOT_GIT : RepoPath.resolve(LocalGitRepository.DOT_GIT, path);
        info.nestedPath = path;
        info.parentPath = RepoPath.ROOT;
        return true;
    }
}
