package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a repository that was chosen in the repository dialog in the window of the clone
 * context. The location and the further choices of the dialog are those the repository was
 * registered and cloned with; opening only shows it.
 */
final class CloneOpenCommand implements Operation {

    @NotNull
    private final Repository8 repository;
    @NotNull
    private final CloneContext context;

    CloneOpenCommand(@NotNull RepoLocation location, boolean scanSubfolders, boolean withSubmodules, int depth,
                     @Nullable RevisionSpec commit, @Nullable RevisionSpec branch, @Nullable OpenFileRequest openFile,
                     @NotNull Repository8 repository, @NotNull CloneContext context, @Nullable Object executor) {
        this.repository = repository;
        this.context = context;
    }

    /** The repository's directory, so that no other work on it runs meanwhile. */
    @NotNull
    @Override
    public Set getRepositoryNames() {
        return Collections.singleton(repository.getPath());
    }

    /** Makes the repository the one the window shows. */
    @Nullable
    @Override
    public Result execute(@NotNull Object provider, @NotNull Output output, @NotNull ChangeListener5 listener,
                          @NotNull CommitOptions2 options, @NotNull ProgressMonitor monitor) {
        options.setText("Opening " + repository.getName());
        return parent -> context.setTarget(repository);
    }
}
