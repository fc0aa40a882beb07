package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the history of the log window's repository at a revision.
 */
public final class FileHistoryRequest implements Runnable {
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

    @Override
    public void run() {
        BranchCompareAction.startCheckout(revision, RepoPath.ROOT, repository, view);
    }
}
