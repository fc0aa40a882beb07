package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the bookmark and update commands of one Mercurial repository; each command opens a session
 * of the repository at the engine's priority and closes it when done, so the repository is held
 * only while a command runs.
 */
final class HgEngine implements Engine {
    @NotNull
    private final HgCommandRunner runner;
    @NotNull
    private final RootedRepository repository;
    private final int priority;

    HgEngine(@NotNull HgCommandRunner runner, @NotNull RootedRepository repository, int priority) {
        this.runner = runner;
        this.repository = repository;
        this.priority = priority;
    }

    @NotNull
    @Override
    public Bookmarks getBookmarks() {
        return (bookmark, revision, console, monitor) -> {
            try (RepositorySession session = new RepositorySession(repository, runner, priority)) {
                session.getBookmarks().setBookmark(bookmark, revision, console, monitor);
            }
        };
    }

    @NotNull
    @Override
    public Updater getUpdater() {
        return (mode, target, console, options, monitor) -> {
            try (RepositorySession session = new RepositorySession(repository, runner, priority)) {
                session.getUpdater().update(mode, target, console, options, monitor);
            }
        };
    }
}
