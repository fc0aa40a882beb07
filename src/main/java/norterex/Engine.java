package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs Mercurial commands on one repository.
 */
public interface Engine {

    interface Bookmarks {
        /**
         * Moves the bookmark to the revision.
         */
        void move(@NotNull BookmarkRequest bookmark, @NotNull CommitId revision, @NotNull CommandListener console,
                  @NotNull ProgressMonitor monitor) throws OperationFailedException;
    }

    interface Updater {
        /**
         * Updates the working copy to the revision, e.g. the one a bookmark names.
         */
        void update(@NotNull UpdateMode mode, @NotNull GitRevision target, @NotNull CommandListener console,
                    @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException;
    }

    @NotNull
    Bookmarks getBookmarks();

    @NotNull
    Updater getUpdater();
}
