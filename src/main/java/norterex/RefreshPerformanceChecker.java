/*
 * Shows at most one warning each for a repository, the Git home directory and the Git installation
 * directory whose path NetworkDrives.isFixedDriveOrUncPath does not accept. checkRepository runs
 * all three checks. The home and installation checks do their work only on the first call. Each
 * distinct repository path is examined once, and the repository warning appears only for the first
 * path that fails.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefreshPerformanceChecker
{

    private final com.miratra.git.core.executable.GitExecutableProvider executable;
    private final NodeListener environment;
    /**
     * Repository paths already examined. When add returns false, warnIfRepositoryNotLocal skips
     * the path.
     */
    private final Set/*<Path>*/ checkedPaths;

    private boolean repositoryWarningShown;
    private boolean gitHomeWarningShown;
    private boolean gitInstallWarningShown;

    public RefreshPerformanceChecker(final @NotNull com.miratra.git.core.executable.GitExecutableProvider executable, final @NotNull NodeListener environment)
    {
        this.checkedPaths = new HashSet();
        this.executable = executable;
        this.environment = environment;
    }

    public void checkRepository(final Path repositoryPath)
    {
        warnIfRepositoryNotLocal(repositoryPath);
        warnIfGitHomeNotLocal();
        warnIfGitNotLocal();
    }

    private void warnIfRepositoryNotLocal(final Path repositoryPath)
    {
        if (!this.checkedPaths.add(repositoryPath))
            return;

        // After one repository warning has been shown, later failing paths are recorded in
        // checkedPaths but not reported.
        if (!NetworkDrives.isFixedDriveOrUncPath(repositoryPath) && !repositoryWarningShown) {
            repositoryWarningShown = true;

            new NonLocalRepositoryWarning(
                    this,
                    "refresh-performance-repository-not-local",
                    null,
                    "Possible refresh performance problem",
                    Icon.WARNING,
                    null,
                    true,
                    environment,
                    repositoryPath
            )
                    .show();
        }
    }

    private void warnIfGitHomeNotLocal()
    {
        if (gitHomeWarningShown)
            return;

        // The flag is set before the check, so the home directory is examined once even when no
        // warning results.
        gitHomeWarningShown = true;
        final FileFilters config = this.executable.getGitExecutable().getConfig();
        // A non-null CgGitExecutable.defaultHome takes precedence over the home directory from the
        // executable's config.
        final Path homeDir = CgGitExecutable.defaultHome != null
                ? Paths.get(CgGitExecutable.defaultHome)
                : config.getHomeDirectory().toPath();
        if (!NetworkDrives.isFixedDriveOrUncPath(homeDir)) {
            new NonLocalGitConfigWarning(
                    this,
                    "refresh-performance-git-home-not-local",
                    null,
                    "Possible refresh performance problem",
                    Icon.WARNING,
                    null,
                    true,
                    environment,
                    homeDir
            )
                    .show();
        }
    }

    private void warnIfGitNotLocal()
    {
        if (gitInstallWarningShown)
            return;

        gitInstallWarningShown = true;
        final File installDir = this.executable.getGitExecutable().getConfig().getInstallationDirectory();
        final Path installPath = installDir != null
                ? installDir.toPath()
                : null;
        // A null installation directory skips the warning. The flag is already set, so the check
        // is not retried.
        if (installPath != null && !NetworkDrives.isFixedDriveOrUncPath(installPath)) {
            new NonLocalGitInstallationWarning(
                    this,
                    "refresh-performance-git-installation-not-local",
                    null,
                    "Possible refresh performance problem",
                    Icon.WARNING,
                    null,
                    true,
                    environment,
                    installPath
            )
                    .show();
        }
    }

    /**
     * Shared by the warning notices: formats the path as a display string, shortens it, and
     * appends it in bold.
     */
    static void appendPathTo(final Path path, final CellWriter writer)
    {
        writer.appendBold(com.miratra.common.io.PathFormatter.getInstance().shorten(com.miratra.common.io.PathUtils.toDisplayString(path)));
    }

}
