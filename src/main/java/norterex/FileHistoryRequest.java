package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the history of the log window's repository at a revision, once the work queued before it
 * on the window has run.
 */
public final class FileHistoryRequest implements Command2, Runnable {
    @NotNull
    private final FileNode repository;
    @NotNull
    private final RepoView view;
    @NotNull
    private final GitRevision revision;

    public FileHistoryRequest(@NotNull FileNode repository, @NotNull RepoView view, @NotNull GitRevision revision) {
        this.repository = repository;
        this.view = view;
        this.revision = revision;
    }

    /**
     * Queued on the window, the request opens the history on the UI thread when its turn comes.
     */
    @Override
    public Result run(@NotNull Object argument, @NotNull CommitOptions2 exec, @NotNull ProgressMonitor progress,
                      @NotNull DialogParent parent) {
        return dialogParent -> run();
    }

    @Override
    public void run() {
        BranchCompareAction.startCheckout(revision, RepoPath.ROOT, repository, view);
    }
}
