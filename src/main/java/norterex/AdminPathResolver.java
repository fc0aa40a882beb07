package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the admin directory of a submodule below the modules directory of a repository's admin
 * directory.
 */
final class AdminPathResolver {

    private static final RepoPath MODULES = RepoPath.fromRelative("modules");

    @NotNull
    private final ScanContext scanContext;

    AdminPathResolver(@NotNull ScanContext scanContext) {
        this.scanContext = scanContext;
    }

    /**
     * The first of the candidates, paths relative to the modules directory, whose directory holds
     * refs and objects; null when none does. The candidates all belong to the working tree at
     * changeRoot; their admin directories all live below the one of the scanned repository.
     */
    @Nullable
    RepoPath resolve(@NotNull List candidates, @NotNull RepoPath changeRoot) {
        final Path adminDirectory = RepoPath.resolveIn(scanContext.getWorkTree(), LocalGitRepository.DOT_GIT);
        for (Object candidate : candidates) {
            final RepoPath adminPath = (RepoPath) candidate;
            final RepoPath modulePath = RepoPath.resolveName(MODULES, adminPath.getNativePath());
            if (LocalGitRepository.hasRefsAndObjects(adminDirectory.resolve(modulePath.getNativePath()))) {
                return adminPath;
            }
        }
        return null;
    }
}
