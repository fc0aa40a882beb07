package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a repository that was chosen in the repository dialog in the window of the clone
 * context. The location and the further choices of the dialog are those the repository was
 * registered and cloned with; opening only shows it.
 */
final class CloneOpenCommand extends AbstractOperation2 {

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

    /** Makes the repository the one the window shows. */
    @Nullable
    @Override
    protected Result execute(@NotNull CommitOptions2 options, @NotNull ProgressMonitor progress) {
        options.setText("Opening " + repository.getName());
        return parent -> context.setTarget(repository);
    }
}
