package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The push of "Commit & Push": right after the commit it hands the push the push prompt chose (the
 * window's Remote > Push of the repository) over to the UI thread, where it asks and runs as Push
 * does.
 */
final class CommitPush implements PostCommitHook {
    @NotNull
    private final RepositoryHandle repository;
    @NotNull
    private final DialogParent parent;
    @Nullable
    private Result result;
    @Nullable
    private CommitWorkflow commitWorkflow;

    CommitPush(@NotNull RepositoryHandle repository, @NotNull DialogParent parent) {
        this.repository = repository;
        this.parent = parent;
    }

    /** The push to run on the UI thread once the commit is made, null for nothing. */
    void setResult(@Nullable Result result) {
        this.result = result;
    }

    /** The issue tracker steps of the commit that the push follows. */
    void setCommitWorkflow(@Nullable CommitWorkflow commitWorkflow) {
        this.commitWorkflow = commitWorkflow;
    }

    @Nullable
    CommitWorkflow getCommitWorkflow() {
        return commitWorkflow;
    }

    @NotNull
    RepositoryHandle getRepository() {
        return repository;
    }

    @Override
    public void run(@NotNull RepositoryClientEnvironment environment, @NotNull Output output, @NotNull ProgressDisplay options,
                    @NotNull ProgressMonitor monitor) {
        final Result shown = result;
        if (shown != null) {
            ResourceManager.runAsync(() -> shown.runInEdt(parent));
        }
    }
}
