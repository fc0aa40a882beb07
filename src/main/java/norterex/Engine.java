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
        void move(@NotNull BookmarkRequest bookmark, @NotNull Revision revision, @NotNull CommandListener console,
                  @NotNull ProgressMonitor monitor) throws VcsException;
    }

    interface Updater {
        /**
         * Updates the working copy to the bookmark's revision.
         */
        void update(@NotNull UpdateMode mode, @NotNull BookmarkRequest target, @NotNull CommandListener console,
                    @NotNull CommitOptions options, @NotNull ProgressMonitor monitor) throws VcsException;
    }

    @NotNull
    Bookmarks getBookmarks();

    @NotNull
    Updater getUpdater();
}
