/*
 * Opens the log for a data source. Inside a client environment that is closed before any UI work,
 * it resolves the commit to show and the path's tree entry, and collects the parent repositories
 * of submodules. Then, on the UI thread, it reuses a matching open log window or builds a new one.
 * A root path goes to a LogView2 whose location nests this repository under its parents; any other
 * path goes to a LogView3 for the found entry. confirmNewWindow and reuseOrCreate decide between
 * reuse and a new window, and execute runs the whole flow with a callback that does nothing.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenLogOperation extends AbstractContextOperation {
    private final DataSource repository;
    private final CommitHolder openMode;
    private final RepoContext repoContext;

    @Nullable
    public static FileModeInfo findLogEntry(
            @NotNull LocalGitRepository repo, @NotNull RepoPath path, @Nullable CommitId commitId) {

        // Falls back from the given commit to HEAD and then to the default commit. It returns null
        // without a tree lookup when none of the three resolves.
        CommitId entryId = commitId;
        if (entryId == null) {
            entryId = repo.resolveHead();
            if (entryId == null) {
                entryId = repo.resolveDefaultCommit();
                if (entryId == null) {
                    return null;
                }
            }
        }

        return TreeEntries.find(path, TreeRef.ofCommit(entryId), repo);
    }

    public static boolean openLog(RepoContext repoContext, DataSource repository,
                                  @NotNull CommitHolder openMode,
                                  DialogParent owner,
                                  BiConsumer afterOpen) {

        final List paths = new ArrayList();

        final CommitId commitId;
        FileModeInfo entry;
        // Everything that reads the repository happens in this block, so commitId and entry are
        // fixed before the environment closes. The UI lambdas below only capture them.
        try (RepositoryClientEnvironment clientEnv = new ClientEnvironments(repoContext.getClientEnvironment(), false, owner).createClientEnvironmentWithPriority(
                repository.getClientConfig(),
                0
        )) {
            final LocalGitRepository repo = clientEnv.getRepositoryHandle();
            final GitRevision revision = openMode.getCommit();
            // With no revision in the holder, commitId stays null, so findLogEntry starts from
            // HEAD.
            commitId = revision != null ? repo.resolveRevision(revision) : null;

            entry = findLogEntry(repo, repository.getRepoPath(), commitId);
            // A path missing at the commit is retried at its first parent. For example, a commit
            // that deleted the file still finds the entry through parent 0. A commit with no
            // parents skips the retry.
            if (entry == null) {
                if (commitId != null) {
                    final GitCommitInfo commit = repo.getCommit(commitId);
                    if (commit.getParentCount() >= 1) {
                        entry = findLogEntry(repo, repository.getRepoPath(), commit.getParents().get(0));
                    }
                }

                if (entry == null) {
                    // Which not-found message is shown depends only on repo.isClean(). Either way
                    // the open ends here.
                    if (repo.isClean()) {
                        AbstractRepoAction.showNotFound("Log", owner);
                    } else {
                        Dialogs.showMessage(
                                "sgLogPathNotFound",
                                "Log",
                                "Path '" + PathFormatter.toDisplayString(repository.getRepoPath())
                                        + "' not found.",
                                "The specified path does not exist in the repository.", false,
                                owner);
                    }
                    // Returning false queues no UI work, and afterOpen is never called.
                    return false;
                }
            }

            Path path = repo.getDirectory();
            final RepoPath tag1 = openMode.getTag();
            // Submodule parents are looked up unless the holder's tag is the root path. A null tag
            // also triggers the lookup.
            if (tag1 == null || !tag1.isRoot()) {
                paths.addAll(SubmoduleParents.findParentRepositories(
                        path,
                        repo.getFileSystem(),
                        clientEnv.getEnvironmentFactory()
                ));
            }
        }

        // Effectively final copy, needed because entry is reassigned above and the lambda captures
        // it.
        final FileModeInfo finalEntry = entry;

        ResourceManager.runInUi(() -> {
            final WindowManager windowManager = repoContext.getWindowManager();

            if (repository.getRepoPath().isRoot()) {
                // The repository's own working tree is appended last, so the list is never empty.
                // The first path becomes the base location, and each later path is added relative
                // to the location built so far. For [/a, /a/sub], dest becomes of(/a) and then
                // of(dest, the repo path of /a/sub under /a).
                final List allPaths = new ArrayList(paths);
                allPaths.add(repository.getClientConfig().getPath());

                WorkingTreeLocation dest = null;
                for (Iterator iter = allPaths.iterator(); iter.hasNext(); ) {
                    final Path found = (Path) iter.next();
                    if (dest == null) {
                        dest = WorkingTreeLocation.of(new ClientConfig(found));
                    } else {
                        final Path repoPath = dest.getPath();
                        dest = WorkingTreeLocation.of(
                                dest,
                                Assertions.checkNotNull(PathFormatter.toRepoPath(repoPath, found))
                        );
                    }
                }
                // Cannot fail here, because the loop ran at least once for the appended own path.
                dest = Assertions.checkNotNull(dest);
                final WorkingTreeLocation destination = dest;

                // Kept as a Runnable so it can be either the new-window choice of confirmNewWindow
                // or run directly when no window matches.
                Runnable openNew = () -> {
                    final LogView2 view = new LogView2(repoContext);
                    view.openRepository(destination, commitId, openMode);
                    view.setVisible(true);
                    offerMainWindow(repoContext.getContext().getMainWindow(),
                            repoContext.getSession());
                    afterOpen.accept(view, view.getDialogParent());
                };

                final WorkingTreeLocation finalDest = destination;
                // The first LogView2 that already contains the destination is the one offered for
                // reuse. The return after confirmNewWindow keeps openNew from also running below.
                final Iterator viewIter = repoContext.getWindows().getViews().iterator();
                while (viewIter.hasNext()) {
                    ToolView choices = (ToolView) viewIter.next();
                    if (choices instanceof LogView2) {
                        final LogView2 single = (LogView2) choices;
                        if (single.containsRepository(finalDest)) {
                            confirmNewWindow(windowManager, () -> {
                                // Reusing clears the pending state and refreshes before switching
                                // to the repository, then hands the view to afterOpen just as a
                                // new window would.
                                single.setPending(false);
                                single.refreshState();
                                single.showRepository(finalDest, openMode);
                                afterOpen.accept(single, single.getDialogParent());
                            }, openNew, owner);
                            return;
                        }
                    }
                }

                openNew.run();
            } else {
                Runnable openNew2 = () -> {
                    LogView3 view = new LogView3(repository, openMode, finalEntry,
                            repoContext);
                    view.initialize();
                    view.show();
                    view.reloadLog();
                    afterOpen.accept(view, view.getDialogParent());
                };
                final Iterator fileViewIter = repoContext.getWindows().getViews().iterator();
                while (fileViewIter.hasNext()) {
                    ToolView choices1 = (ToolView) fileViewIter.next();
                    if (choices1 instanceof LogView3) {
                        final LogView3 view = (LogView3) choices1;
                        // File logs are matched by DataSource.matches on the view's source rather
                        // than by location.
                        if (DataSource.matches(view.getSource(), repository)) {
                            confirmNewWindow(windowManager, () -> {
                                view.setMinimized(false);
                                view.activate();
                                // The view is only moved to a commit when one was resolved. A null
                                // commitId just brings the window to front.
                                if (commitId != null) {
                                    view.reveal(new Revelation(
                                            commitId,
                                            openMode.getBranch(), RevelationMode.SET
                                    ));
                                }
                                afterOpen.accept(view, view.getDialogParent());
                            }, openNew2, owner);
                            return;
                        }
                    }
                }

                openNew2.run();
            }
        });
        // True means the lookup succeeded and the UI work was queued, not that a window is already
        // showing.
        return true;
    }

    public static void confirmNewWindow(WindowManager view, final Runnable existingAction,
                                        final Runnable newAction, DialogParent owner) {
        // The user is asked only when the window manager reports an open window; otherwise the
        // existing-window action runs at once. The dialog's buttons and RunnableChoice list the
        // new action first and the existing one second, in the same order.
        if (view.isAnyOpen()) {
            ResourceManager.runInUi(() -> {
                new ConfirmDialog(
                        "sgLogOpenNewWindow",
                        "Log",
                        "Do you want to open a new Log window?",
                        "There is already an existing Log window which can be revealed.",
                        "New Window",
                        "Existing Window",
                        false,
                        false,
                        owner
                ).show(new RunnableChoice(newAction, existingAction));
            });
        } else {
            existingAction.run();
        }
    }

    /**
     * A log window for the same repository and path is open already: depending on the opener's own
     * mode, or the setting when the opener has none, that window is brought to front, a new one is
     * opened, or the user is asked.
     */
    public static void reuseOrCreate(@NotNull LogWindowReuse setting, @NotNull Runnable reuse, @NotNull Runnable create,
                                     @Nullable LogWindowReuse mode) {
        // An explicit mode from the opener overrides the stored setting. Any value other than
        // REUSE or NEW_WINDOW asks the user, with the currently active shell as the dialog's
        // parent.
        final LogWindowReuse effective = mode != null ? mode : setting;
        switch (effective) {
            case REUSE:
                reuse.run();
                break;
            case NEW_WINDOW:
                create.run();
                break;
            default:
                new ConfirmDialog(
                        "sgLogOpenNewWindow",
                        "Log",
                        "Do you want to open a new Log window?",
                        "There is already a Log window for this repository which can be revealed.",
                        "New Window",
                        "Existing Window",
                        false,
                        false,
                        () -> org.eclipse.swt.widgets.Display.getDefault().getActiveShell()
                ).show(new RunnableChoice(create, reuse));
                break;
        }
    }

    private static void offerMainWindow(
            @NotNull MainWindowContext mainWindowContext,
            @NotNull NotificationController controller) {
        // mainWindowContext cannot be null
        // controller cannot be null
        final NotificationItem item = new NotificationItem(
                "log-may-be-used-as-main-window",
                null,
                "Do you prefer to use the Log as main window?",
                Icon.INFO,
                null,
                true,
                controller,
                mainWindowContext
        );
        // With the main-window setting enabled, the notification goes first among the controller's
        // items; otherwise it is appended after the rest.
        if (mainWindowContext.getMainWindowSetting().isEnabled()) {
            // add as row 0
            controller.insert(item, 0);
        } else {
            // add as last row
            controller.add(item);
        }
    }

    public OpenLogOperation(DataSource p_repository, @NotNull CommitHolder p_openMode,
                      RepoContext repoContext, @NotNull RepoSettings settings) {
        super(settings);
        // p_openMode cannot be null
        // settings cannot be null
        repository = p_repository;
        openMode = p_openMode;
        this.repoContext = repoContext;
    }

    @Override
    @Nullable
    public Result execute(@NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor,
                          @NotNull DialogParent owner) {
        // commitOptions cannot be null
        // monitor cannot be null
        // owner cannot be null
        LOG.info("Log " + repository);
        // The boolean from openLog is ignored. The window opens later through runInUi, and execute
        // returns null whether or not the path was found.
        openLog(repoContext, repository, openMode, owner, (BiConsumer) (o1, o2) -> {
        });
        return null;
    }
}
