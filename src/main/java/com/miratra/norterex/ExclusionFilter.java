/*
 * Tells a file monitor which directories it may skip because git ignores them. For a watched path,
 * createExclusionChecker finds the working tree and the admin directory, then loads rules from
 * info/exclude and the core excludes file. It wraps the rules with the repository root in an
 * IgnoredDirectoryFilter. If any step finds nothing or fails, it builds that filter with a null
 * root and null rules. When the system property is off, it returns NO_EXCLUSION, and isConfigFile
 * reports no file as a config file.
 */
package com.miratra.norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.nio.file.Path;

import norterex.IgnoreRules;
import norterex.OperatingSystem;
import norterex.LocalGitRepository;
import norterex.ScanResult;
import norterex.JdkLogger;
import norterex.Loggers;
import norterex.UiPlatform;
import norterex.NodeListener;
import norterex.ExclusionCheckerFactory;
import norterex.DirectoryExclusionFilter;
import norterex.OperationFailedException;
import norterex.FileFilters;
import norterex.ObjectSupplier;

class ExclusionFilter implements ExclusionCheckerFactory {
    /**
     * Read once, when the class initializes, from fileMonitor.excludeIgnoredDirectories, with a
     * default of true. Because the field is static final, changing the property later has no
     * effect in the running JVM.
     */
    private static final boolean excludeIgnoredDirectories = new @QPropDescB(
        key = "fileMonitor.excludeIgnoredDirectories",
        def = true,
        desc = "*(Linux Only)* NorteRex will by default not monitor files which are located in ignored directories. " +
            "Usually this does not cause any problems but improves Refreshing performance and reduces required /inotify/ handles. " +
            "Sometimes ignored directories are containing tracked files in which case changes to these files might not show up automatically. " +
            "If this is the case for you, you should disable this optimization by setting this system property to `false`.")
        ExcludeIgnoredDirectoriesProperty().getValue();

    static final JdkLogger log = Loggers.getLogger("sc.file.monitor.directoryExclusion");

    final NodeListener gitContext;
    private final ObjectSupplier pathSupplier;
    boolean monitoring;

    public ExclusionFilter(NodeListener gitContext, ObjectSupplier pathSupplier) {
        this.gitContext = gitContext;
        this.pathSupplier = pathSupplier;
    }

    @Override
    public DirectoryExclusionFilter createExclusionChecker(Path path) {
        log.debug("createExclusionChecker");

        if (!excludeIgnoredDirectories) {
            log.debug("... disabled");
            return NO_EXCLUSION;
        }

        // The supplier may yield null. In that case FileFilters.DEFAULT is used instead of filters
        // taken from the git executable at that path.
        Path executablePath = (Path) pathSupplier.createObject();

        FileFilters wscc = executablePath != null ? CgGitExecutable.getFileFilters(executablePath) : FileFilters.DEFAULT;

        Path repositoryRoot = LocalGitRepository.findWorkingTree(path, wscc);
        // A path outside any working tree still gets an IgnoredDirectoryFilter, but with a null
        // root and null rules.
        if (repositoryRoot == null) {
            log.debug("... repositoryRoot == null");
            return new IgnoredDirectoryFilter(this, null, null);
        }

        Path adminDirectory = LocalGitRepository.findAdminDir(repositoryRoot);
        if (adminDirectory == null) {
            log.debug("... adminDirectory == null");
            return new IgnoredDirectoryFilter(this, null, null);
        }

        try {
            Path expectedExclude = adminDirectory.resolve("info/exclude");
            // The core excludes location is resolved from the repository's loaded config, using
            // the same filters chosen above.
            Path coreExclude = ScanResult.getCoreExcludesFile(repositoryRoot, LocalGitRepository.loadConfig(repositoryRoot, wscc), wscc);
            // The last argument is true on every platform except Linux.
            IgnoreRules excludeIgnoreSet = IgnoreRules.loadFromFiles(expectedExclude, coreExclude, UiPlatform.current() != OperatingSystem.LINUX);
            return new IgnoredDirectoryFilter(this, repositoryRoot, excludeIgnoreSet);
        } catch (OperationFailedException | IOException e) {
            log.error(e.getMessage());
            return new IgnoredDirectoryFilter(this, null, null);
        }
    }

    @Override
    public boolean isConfigFile(Path file) {
        log.debug("isConfigFile");

        if (!excludeIgnoredDirectories) {
            log.debug("... adminDirectory == null");
            return false;
        }

        boolean matching = file.endsWith(".gitignore")
            || file.endsWith(".git/info/exclude");
        if (!matching) {
            log.debug("... !matching");
            return false;
        }

        log.debug("... matching");
        return matching;
    }
}
