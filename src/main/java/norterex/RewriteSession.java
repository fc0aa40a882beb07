package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial commands of one repository that a history rewrite runs with; closed when the
 * rewrite ends.
 */
public interface RewriteSession {

    @NotNull
    LocalHgRepository getRepository();

    @NotNull
    QueueCommand getQueueCommand();

    @NotNull
    StripCommand getStripCommand();

    @NotNull
    LogCommand getLogCommand();

    @NotNull
    Updater getUpdater();

    @NotNull
    Cleaner getCleaner();

    @NotNull
    Restorer getRestorer();

    @NotNull
    Bookmarks getBookmarks();

    @NotNull
    StatusChecker getStatusChecker();

    void close();

    /** Updates the working copy to a commit or a bookmark. */
    interface Updater {
        void update(@NotNull UpdateMode mode, @NotNull GitRevision revision, @NotNull CommandListener listener,
                    @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;
    }

    /** Removes the untracked files of the working copy. */
    interface Cleaner {
        void clean(@NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws OperationFailedException;
    }

    /** Restores stripped commits from their backup bundle. */
    interface Restorer {
        void restore(@NotNull Path bundle, @NotNull CommandListener listener) throws OperationFailedException;
    }

    interface Bookmarks {
        void move(@NotNull BookmarkRequest bookmark, @NotNull CommitId commit, @NotNull CommandListener listener,
                  @NotNull ProgressMonitor monitor) throws OperationFailedException;
    }

    interface StatusChecker {
        boolean isClean() throws OperationFailedException;
    }
}
