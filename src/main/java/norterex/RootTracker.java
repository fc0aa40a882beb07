package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository root a log window currently shows.
 */
public final class RootTracker {

    @NotNull
    public static RootTracker create(@NotNull LocalGitRepository repository) {
        return new RootTracker(repository);
    }

    @NotNull
    private final LocalGitRepository repository;

    private RootTracker(@NotNull LocalGitRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public LocalGitRepository getRepository() {
        return repository;
    }

    @NotNull
    public Path getPath() {
        return repository.getDirectory();
    }

    // The directories a refresh watches for the root.
    @NotNull
    public Path getRootPath() {
        return getPath();
    }

    /** The working tree, with its admin directory when that lies inside it. */
    @NotNull
    public Path getCommonRoot() {
        return getPath();
    }

    /** The admin directory when it lies outside the working tree, e.g. of a linked worktree. */
    @Nullable
    public Path getGitDir() {
        final Path adminDir = LocalGitRepository.findAdminDir(getPath());
        return adminDir == null || adminDir.startsWith(getPath()) ? null : adminDir;
    }

    /** The working tree that is watched beside a separate admin directory. */
    @Nullable
    public Path getMainRoot() {
        return getPath();
    }
}
