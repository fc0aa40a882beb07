/*
 * Bundles a repository, a Git executable and config options that are set once in the constructor
 * and never replaced. It meets WorkingTreeAccess by returning the repository; the executable and
 * options are reachable only through this class's own getters.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the working tree of a repository, with the Git executable and options to scan it.
 */
public final class ScanListener implements WorkingTreeAccess {

    @NotNull
    private final LocalGitRepository repository;
    @NotNull
    private final CgGitExecutable executable;
    @NotNull
    private final ConfigOptions options;

    public ScanListener(@NotNull LocalGitRepository repository, @NotNull CgGitExecutable executable, @NotNull ConfigOptions options) {
        this.repository = repository;
        this.executable = executable;
        this.options = options;
    }

    @NotNull
    @Override
    public LocalGitRepository getRepository() {
        // Returns the instance given at construction on every call, so a ScanResult built on this
        // access always scans that one repository.
        return repository;
    }

    @NotNull
    public CgGitExecutable getExecutable() {
        return executable;
    }

    @NotNull
    public ConfigOptions getOptions() {
        return options;
    }
}
