package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details shown for a file of a commit: where it is, what kind of entry it is, how it changed
 * and, for a rename or copy, where it came from.
 */
public abstract class DetailsBase implements LogFile, TrackedFile {

    @NotNull
    private final RootedRepository repository;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final FileModeInfo fileMode;
    @NotNull
    private final StatusKind statusKind;
    @Nullable
    private final FileChange change;

    protected DetailsBase(@NotNull RootedRepository repository, @NotNull RepoPath path, @NotNull FileModeInfo fileMode,
                          @NotNull StatusKind statusKind, @Nullable FileChange change) {
        this.repository = repository;
        this.path = path;
        this.fileMode = fileMode;
        this.statusKind = statusKind;
        this.change = change;
    }

    @NotNull
    @Override
    public RootedRepository getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    @Override
    public RepoPath getFullPath() {
        return path;
    }

    @NotNull
    public FileModeInfo getFileMode() {
        return fileMode;
    }

    @NotNull
    public StatusKind getStatusKind() {
        return statusKind;
    }

    @Nullable
    @Override
    public FileChange getChangeInfo() {
        return change;
    }
}
