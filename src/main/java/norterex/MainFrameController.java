/*
 * Routes requests to open repositories, logs, blame views and file revisions into application
 * windows, reusing a matching window where one exists and creating one otherwise. Entry points
 * such as startWithRepository, setFilter and openPathWithSelection start on a background thread
 * and move the work onto the UI thread. There, parseOpenUrl splits the request into a repository
 * or a clone URL, and the window is chosen through findWindow, findOrCreateWindow or createWindow.
 * Every window search reads the current views from the log service through getWindows. After a
 * window opens, the same first-run checks follow: Git configured, password storage, then the
 * update check.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.q.io.PathUtils;
import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.SettingsValue;
import com.miratra.norterex.NorteRexHost;

public final class MainFrameController implements LogOpener, RepositoryOpener, WindowFinder, StatusService, FileLoader, EventHub {

  /**
   * Shared logger; it also receives the update check in notifyChanged and the startup
   * master-password message.
   */
  static final JdkLogger logger = LoggerFactory.getLogger("norterex.mainframe");

  /**
   * Read in setFilter: left false, a second launch only reuses windows with no repositories at
   * all; set true, any window whose content state is EMPTY qualifies.
   */
  private static final BooleanProperty preferSingleWindow = new @QPropDescB(
    key = "open.preferSingleWindow",
    def = false,
    needsRestart = false,
    desc = "If `true`, when launching a second instance with a repository path, it should be opened in the first found non-processing window instead of opening a new one."
  ) PreferSingleWindowProp();


  /**
   * The host application; views, settings, worker pool and services are all reached through it.
   */
  final NorteRexHost context;
  final LicenseValidator controller;
  /**
   * Application settings taken from the host once in the constructor; the repository grouping and
   * main settings are read from it on each call.
   */
  final ApplicationSettings config;

  /**
   * True only when neither a Git nor a Mercurial executable was set at construction;
   * checkGitConfigured clears it the first time it shows its dialog, so that dialog appears at
   * most once per controller.
   */
  private boolean noDvcsConfigured;

  /**
   * Recognises the same URL prefixes that parseOpenUrl handles; any other string is treated there
   * as a file path.
   */
  public static boolean isKnownUrl(String url) {
    return url.startsWith("git://") || url.startsWith("norterex://") || url.startsWith("sourcetree://") ||
           url.startsWith("github-mac://") || url.startsWith("github-windows://");
  }

  /**
   * Registers a notification for the worker pool and a notification listener, so constructing more
   * than one controller for the same host would register these twice.
   */
  public MainFrameController(@NotNull NorteRexHost context, @NotNull LicenseValidator controller) {
    this.context = context;
    this.controller = controller;
    this.config = context.getAppContext();
    MainSettings settings = config.getMainSettings();

    noDvcsConfigured = settings.gitExecutableSetting().getExecutable() == null && settings.getHgExecutable().getValue() == null;

    context.getRegionInfo().addNotification(context.getWorkerPool());
    context.getNotifications().addListener(new MyNotificationListener(this, context));
  }

  /** The application the windows of this controller belong to. */
  @NotNull
  public ApplicationContext getApplicationContext() {
    return context;
  }

  /**
   * The display the application's windows run on (the one display the application creates).
   */
  @NotNull
  public Display getDisplay() {
    return Display.getDefault();
  }

  /**
   * Reuses a local window that already shows a repository at this path, with a non-null kind
   * matching targetKind (any kind when targetKind is null), and stops at the first match.
   * Otherwise the path is resolved to a stored repository and opened through refreshSet without
   * forcing a new window.
   */
  @Override
  public void loadFile(@NotNull Path repositoryPath, @Nullable RepositoryViewKind targetKind, boolean isBranch) {
    ResourceManager.assertUiThread();

    for (RepositoryFrame mainFrame : (Collection<RepositoryFrame>)getWindows()) {
      if (!mainFrame.isLocal()) {
        continue;
      }

      RepositoryViewKind type = mainFrame.getKind();

      for (StoredRepository repository : (Set<StoredRepository>)mainFrame.getRepositories()) {
        if (repositoryPath.equals(repository.getPath()) &&
            type != null && (targetKind == null || targetKind == type)) {
          // open repository in the already opened view, shown there
          mainFrame.addRepositories(Collections.singleton(repository), true, true);
          return;
        }
      }
    }

    StoredRepository repository = RemoteStateUpdater.resolveForPath(
      repositoryPath,
      context.getRepositoryManager(),
      FileFilters.DEFAULT,
      context,
      null);

    refreshSet(Collections.singleton(repository), null, targetKind, false, false);
  }

  /**
   * Opens the log of the repository, whose Branches view lists its pull requests and whose Graph
   * shows their changes; at the selection's commit when it names one. The opening runs as an
   * operation of the file tree of the window that asks.
   */
  public void openPullRequest(@NotNull DataSource repository, @NotNull SelectionContext selection, @NotNull FileTree fileTree,
                              @NotNull RepoSettings opener) {
    // Only a concrete commit id positions the log; any other kind of revision opens it with
    // CommitHolder.EMPTY.
    final GitRevision revision = selection.getCurrentRevision();
    final CommitHolder commit = revision instanceof CommitId ? new CommitHolder(new CommitIdView((CommitId) revision), null, null) : CommitHolder.EMPTY;
    // Handing fileTree::schedule as the view consumer makes the log opening run as an operation of
    // that file tree.
    openFileView(repository, commit, fileTree::schedule, opener);
  }

  @Override
  public void open(@NotNull DataSource dataSource, @NotNull RevisionSpec revisionRange, @NotNull ViewConsumer viewConsumer,
                   @NotNull RepoSettings opener) {
    // The log is built lazily in action, so it is created only when no existing window is reused.
    ResourceManager.assertUiThread();

    Path repo = dataSource.getRepository().getPath();
    Runnable action = () -> viewConsumer.accept(new LogViewCreator(
      dataSource,
      revisionRange,
      context.getHgContext(),
      context.getHgContext().getHistoryContext(dataSource.getRepository()),
      opener));

    // An existing log window for the same repository and path is either reused or left alone in
    // favour of a new one; OpenLogOperation.reuseOrCreate chooses according to the log-window-reuse
    // setting and the opener mode.
    for (ToolView toolView : context.getLogService().getViews()) {
      if (toolView instanceof LogWindow) {
        LogWindow logWindow = (LogWindow)toolView;
        // A window matches only when both the repository root and the path inside it are equal; a
        // log of the same repository at another path does not count.
        if (logWindow.getRepository().getPath().equals(repo) && logWindow.getRepoPath().equals(dataSource.getRepoPath())) {
          OpenLogOperation.reuseOrCreate(
            context.getAppContext().getMainSettings().getLogWindowReuse(),
            () -> {
              // Restore and activate are what reuseOrCreate runs when it decides to reuse the
              // found window.
              logWindow.setMinimized(false);
              logWindow.activate();
            },
            action,
            opener.getMode());
          // Only the first matching window is passed on, and the loop ends whether it was reused
          // or a new log was created.
          return;
        }
      }
    }

    // Reached when no log window matches the repository and path.
    action.run();
  }

  @Override
  public void openFileView(@NotNull DataSource dataSource, @NotNull CommitHolder commitHolder, @NotNull final ViewConsumer viewConsumer,
                           @NotNull RepoSettings opener) {
    ResourceManager.assertUiThread();

    // No existing window is searched here; each call hands a new OpenLogOperation to the consumer.
    viewConsumer.accept(new OpenLogOperation(dataSource, commitHolder, context.getActionRegistry(), opener));
  }

  @Override
  public void openFileRevision(@NotNull DataSource dataSource, @Nullable CommitId blamedCommit, @NotNull VcsType vcsType,
                               @NotNull ViewConsumer viewConsumer, @NotNull RepoSettings opener) {
    ResourceManager.assertUiThread();

    // An open blame window for the same data source is restored and activated instead of opening a
    // second one.
    if (focusBlameWindow((Predicate<DataSource>)toTest -> DataSource.isSame(toTest, dataSource))) {
      return;
    }

    viewConsumer.accept(RepositoryOpenTask.forDataSource(dataSource, null, blamedCommit, vcsType, context, opener));
  }

  @Override
  @NotNull
  public RepositoryFrame getStatus(@Nullable RepositoryViewKind newWindowKind,
                                   @Nullable Boolean newWindowLocal,
                                   boolean focus) {
    ResourceManager.assertUiThread();

    // Always creates a new window. With newWindowLocal null, its local or remote kind follows the
    // first visible configured repository.
    RepositoryFrame result = createWindow(newWindowLocal != null ? newWindowLocal : isFirstRepoLocal(), newWindowKind);
    if (focus) {
      // Despite the parameter name, focus only schedules reopening of the last used repositories
      // in the new window, and only when startup preferences ask for it.
      scheduleRefresh(result);
    }

    return result;
  }

  @Override
  public void setFilter(@Nullable String filter) {
    ResourceManager.assertBackgroundThread();

    // the request is parsed and handled inside the Runnable, which runs in the UI thread
    ResourceManager.runInUi(
      () -> {
        // The string is parsed as a URL or path. A repository and a clone URL are mutually
        // exclusive results, and both may be null.
        CachedEditState targetRequest = parseOpenUrl(filter);
        StoredRepository file = (StoredRepository)targetRequest.file;
        String group = (String)targetRequest.url;

        boolean initial = false;
        // initial is true only for a bare request, with no repository and no URL, while no views
        // are open yet; openTarget then may reopen stored repositories.
        if (file == null && group == null) {
          initial = context.getLogService().getViews().isEmpty();
        }
        // preferSingleWindow false gives preferNew true, so findWindow only accepts windows
        // holding no repositories.
        boolean preferNew = !preferSingleWindow.getValue();
        RepositoryFrame mainFrame = findWindowFor(
          file,
          isFirstRepoLocal(),
          preferNew);

        // Forcing activation and raising the shell brings the window in front of other
        // applications, since the request comes from another launch.
        mainFrame.getShell().forceActive();
        Composites.bringToFront(mainFrame.getShell());

        openTarget(file, group, mainFrame, initial);
      });
  }

  @Override
  public void refreshSet(@NotNull final Set repositories,
                         @Nullable RepositoryFrame refreshWindow,
                         @Nullable RepositoryViewKind newWindowKind,
                         boolean forceNewWindow,
                         boolean interactiveRefresh) {
    // Refresh requests open immediately and are never marked as discovered.
    openRepositoriesInWindows(
      repositories,
      refreshWindow,
      newWindowKind,
      forceNewWindow,
      interactiveRefresh,
      true,
      false);
  }

  @Override
  @NotNull
  public RepositoryFrame resolveFile(@NotNull StoredRepository file, @Nullable RepositoryFrame refreshWindow, boolean forceNewWindow, boolean immediate) {
    openRepositoriesInWindows(
      Collections.singleton(file),
      refreshWindow,
      null,
      forceNewWindow,
      false,
      immediate,
      false);
    // The repository was just placed in a window by openRepositoriesInWindows, so at least one
    // window of a non-null kind now lists it; the first found is returned.
    List<RepositoryFrame> status = findWindowsFor(file, null);
    Assertions.check(status.size() >= 1);
    return status.get(0);
  }

  @Override
  public void refreshFile(@NotNull StoredRepository file, RepositoryFrame mainFrame, RepositoryViewKind viewKind) {
    // Unlike refreshSet, repositories opened here are not shown immediately and are marked as
    // discovered.
    openRepositoriesInWindows(
      Collections.singleton(file),
      mainFrame,
      viewKind,
      false,
      false,
      false,
      true);

  }

  // Direct methods

  /**
   * Documents and URLs the system hands to the running application (on macOS, e.g. dropped on its
   * dock icon) are opened like the path given at start. Runs on the UI thread.
   */
  public void run() {
    // Registers for documents and URLs the operating system hands to the running application. Each
    // non-empty event text goes through the action set to startWithRepository as a normal open,
    // not a log-window one.
    ResourceManager.assertUiThread();
    Display display = Display.getCurrent();
    org.eclipse.swt.widgets.Listener listener = event -> {
      final String target = event.text;
      if (target != null && !target.isEmpty()) {
        context.getActionSet().execute(() -> startWithRepository(target, false));
      }
    };
    display.addListener(org.eclipse.swt.SWT.OpenDocument, listener);
    display.addListener(org.eclipse.swt.SWT.OpenUrl, listener);
  }

  public void reopenWindows() {
    ResourceManager.assertUiThread();

    // Reopens windows through the StatusService default refreshAll with no target kind.
    StatusService.refreshAll(this, null);
  }

  public void startWithRepository(@Nullable String url, final boolean preferLogWindow) {
    ResourceManager.assertBackgroundThread();

    // The index-lock scan runs before any window is chosen, so its dialogs appear first.
    if (Settings.getBoolean("check.indexLock", Environment.DEFAULT)) {
      checkIndexLocks();
    }
    // the request is parsed and handled inside the Runnable, which runs in the UI thread
    ResourceManager.runInUi(
      () -> {
        // Parsing happens on the UI thread because a plain path is resolved to a stored repository
        // against the repository manager.
        CachedEditState request = parseOpenUrl(url);
        StoredRepository file = (StoredRepository)request.file;
        String filter = (String)request.url;

        RepositoryFrame frame;
        DialogParent owner;
        // A log-window start always opens a fresh log window. Otherwise the window is found or
        // created, and a new one is local or remote according to the shouldReopen setting.
        if (preferLogWindow) {
          frame = new LogView2(context.getActionRegistry());
          frame.open();
          owner = frame.getDialogParent();
        } else {
          frame = findWindowFor(
            file,
            config.getStatusModel().shouldReopen(),
            true);
          owner = frame.getDialogParent();
        }

        // When no DVCS is configured, the first call shows the preferences dialog and stops here;
        // the target is not opened this time.
        if (!checkGitConfigured(owner)) {
          return;
        }

        // Collected in one Runnable so it can run either at once or only after the master password
        // has been answered.
        Runnable rememberedAction = () -> {
          checkPasswordStorage(owner);
          notifyChanged(owner);

          openTarget(file, filter, frame, true);
        };

        if (config.getMainSettings().isAskForMasterPassword()) {
          logger.info("Asking for master password at startup");

          // The password callback receives rememberedAction, so the target opens from there after
          // the password prompt.
          ConnectionFactory connectionFactory = ConnectionFactory.forParent(owner);
          config.getPasswordStore()
            .requestMasterPassword(
              connectionFactory,
              new PasswordCallback(this, rememberedAction));
        } else {
          rememberedAction.run();
        }
      });
  }

  public boolean openPathWithSelection(@NotNull String pathToOpen,
                                       @NotNull SettingsValue openMode,
                                       @NotNull final ProgressDisplay commitOptions2) {
    // Runs on a background thread; the Git deep view is created through callInUi, and windows are
    // opened later through finishOpen.
    ResourceManager.assertBackgroundThread();

    Integer line = null;
    OpenMode originalOpenMode = openMode.getValue();
    if (originalOpenMode == OpenMode.blame || originalOpenMode == OpenMode.deepGit) {
      UrlTarget targetRequest = parseLineTarget(pathToOpen);
      pathToOpen = targetRequest.text;
      line = targetRequest.lineNumber;
    }

    String label = openMode.getLabel();
    // The label counts as a revision only when it parses as a SHA; otherwise the file is located
    // at HEAD.
    CommitId enteredRevision = label != null && ShaUtils.isSha(label) ? ShaUtils.parse(label) : null;

    DialogParent parent = DialogParentProvider.getInstance().getActiveParent();
    ToolView toolView = null;

    // Holds the dialog parent of the opened view; finishOpen does nothing unless both it and the
    // view are set.
    DialogParent locatedPath = null;
    try {
      Path pathToLocate = PathUtils.toPath(pathToOpen);
      LocatedPath locatedResult = pathToLocate != null ?
                                    RepoLocator.locate(
                                      pathToLocate,
                                      false,
                                      null,
                                      context,
                                      parent,
                                      enteredRevision != null ? new CommitIdView(enteredRevision) : GitRef.HEAD) :
                                    null;

      // Reached both for a string that is not a path and for a path outside any repository.
      if (locatedResult == null) {
        Dialogs.showWarning(
          "sgMainFramePathNotLocatedInRepository",
          "Open",
          pathToOpen + " is not located in a repository.",
          "The file might not be versioned.",
          true,
          parent);
        return false;
      }

      VcsType type = locatedResult.getVcsType();
      Path repositoryPath = locatedResult.getRepositoryPath();
      RepoPath path = locatedResult.getRelativePath();

      DataSource dataSource = DataSourceImpl.create(
        repositoryPath,
        path);
      // Mercurial supports only log and blame; any other mode returns false without a message.
      if (type == VcsType.HG) {

        if (originalOpenMode == OpenMode.log) {
          HgLogView log = LogViewCreator.open(
            DataSourceImpl.create(repositoryPath, path),
            RevisionSpec.ALL,
            context.getHgContext(),
            context.getHgContext().getHistoryContext(dataSource.getRepository()),
            commitOptions2,
            ProgressMonitor.NONE,
            parent);
          toolView = log;
          locatedPath = log != null ? log.getDialogParent() : null;
        } else if (originalOpenMode == OpenMode.blame) {
          BlameView annotation = BlameOperation.blame(
            dataSource,
            null,
            context.getHgContext(),
            commitOptions2,
            ProgressMonitor.NONE,
            parent,
            context.getHgContext().getHistoryContext(dataSource.getRepository()));
          if (annotation == null) {
            return false;
          }
          // The blame's store is complete once the view exists, so the view shows its lines.
          ResourceManager.asyncExec(() -> annotation.setLoaded(true));
          toolView = annotation;
          locatedPath = annotation.getDialogParent();
        } else {
          return false;
        }
      } else {
        // Only Mercurial and Git locations are expected here.
        Assertions.check(type == VcsType.GIT);

        if (originalOpenMode == OpenMode.log) {
          CommitHolder between = enteredRevision != null ?
                                 new CommitHolder(new CommitIdView(enteredRevision), null, null) :
                                 CommitHolder.EMPTY;

          // openLog calls finishOpen with openView false, so the view is not opened a second time.
          // When openLog returns false, toolView stays null and the method returns false below.
          if (OpenLogOperation.openLog(
            context.getActionRegistry(),
            dataSource,
            between,
            parent,
            (BiConsumer<ToolView, DialogParent>)(view, locatedPath1) -> finishOpen(view, locatedPath1, null, false))) {
            return true;
          }
        } else if (originalOpenMode == OpenMode.blame) {
          try {
            BlameWindow annotation = Annotator.annotate(
              dataSource,
              enteredRevision,
              context.getActionRegistry().createBlameServices(dataSource.getRepository()),
              commitOptions2,
              ProgressMonitor.NONE,
              parent);
            toolView = annotation;
            locatedPath = annotation != null ? annotation.getDialogParent() : null;
          } catch (MissingCredentialsException e) {
            // A missing-credentials failure is rethrown wrapped, so it is not turned into a false
            // result.
            throw new WrappedException(e);
          }
        } else if (originalOpenMode == OpenMode.deepGit) {
          final Integer finalLine = line;
          // The deep file view is created on the UI thread and waited for. The line is zero-based
          // and may be null.
          toolView = (ToolView)ResourceManager.callInUi(
            () -> FileRevisionWindowFactory.create(
              dataSource,
              finalLine,
              enteredRevision,
              context.getPersistence()),
            null);
          locatedPath = toolView != null ? toolView.getDialogParent() : null;
        } else {
          // Any other open mode is not supported for Git and is thrown as an error.
          throw new WrappedException(String.valueOf(originalOpenMode));
        }
      }
    } catch (OperationFailedException e) {
      // Only OperationFailedException is reported to the user; it ends the call with false.
      logger.error(e.getMessage(), e);
      ErrorReporter.report(e, true, parent);
      return false;
    }

    if (toolView == null) {
      return false;
    }
    // Views from the blame, Mercurial-log and deep paths are opened here; finishOpen schedules
    // this on the UI thread.
    finishOpen(toolView, locatedPath, line, true);
    return true;
  }

  public void openNewLogWindow() {
    ResourceManager.assertUiThread();

    // open an empty log window
    new LogView2(context.getActionRegistry()).open();
  }

  public void openRepositoryAt(@NotNull final Path location,
                               @Nullable final String enteredRevision,
                               @NotNull final ViewConsumer viewConsumer,
                               @NotNull final RepoSettings opener) {
    ResourceManager.assertUiThread();

    // The located repository opens at enteredRevision when given; a null revision is passed
    // through unchanged.
    viewConsumer.accept(new RepoLocator(
      location,
      false,
      enteredRevision,
      null,
      context,
      opener));
  }

  public void openRepositoryPath(@NotNull String path, @NotNull ViewConsumer viewConsumer, @NotNull RepoSettings opener) {
    ResourceManager.assertUiThread();

    UrlTarget targetRequest = parseLineTarget(path);
    String line = targetRequest.text;
    Integer finalLine = targetRequest.lineNumber;

    // When the text is not a path, nothing opens and the consumer is not called.
    Path pathToLocate = PathUtils.toPath(line);
    if (pathToLocate != null) {
      // An open blame window for the same file path is restored instead of starting another open.
      if (focusBlameWindow((Predicate<DataSource>)toTest -> Objects.equals(DataSource.toPath(toTest), pathToLocate))) {
        return;
      } else {
        viewConsumer.accept(RepositoryOpenTask.forPath(pathToLocate, finalLine, null, context, opener));
      }
    }
  }

  public void openRepositoryFolder(@NotNull String path, @NotNull ViewConsumer viewConsumer, @NotNull RepoSettings opener) {
    ResourceManager.assertUiThread();

    UrlTarget targetRequest = parseLineTarget(path);
    String line = targetRequest.text;
    Integer finalLine = targetRequest.lineNumber;
    Path pathToLocate = PathUtils.toPath(line);
    if (pathToLocate != null) {
      // Unlike openRepositoryPath, this looks for an open file-history window for the same path.
      if (focusHistoryWindow((Predicate<DataSource>)toTest -> Objects.equals(DataSource.toPath(toTest), pathToLocate))) {
        return;
      }

      viewConsumer.accept(new FolderRepositoryTask(
        pathToLocate,
        finalLine,
        null,
        context,
        opener));
    }
  }

  private void finishOpen(@Nullable final ToolView toolView,
                          @Nullable final DialogParent locatedPath,
                          @Nullable final Integer finalLine,
                          final boolean openView) {
    // Nothing happens, not even the first-run checks, unless both a view and its dialog parent
    // exist.
    if (toolView == null || locatedPath == null) {
      return;
    }

    ResourceManager.invokeLater(
      () -> {
        if (openView) {
          // Opening, line navigation and the checks all run later on the UI thread, in this order.
          toolView.open();
        }

        if (toolView instanceof LineNavigable && finalLine != null) {
          LineNavigable navigable = (LineNavigable)toolView;
          // The line is zero-based here, as produced by parseLineTarget.
          navigable.goToLine(finalLine.intValue());
        }

        // Each check uses the opened view's dialog parent as owner, so its dialog appears over
        // that view.
        checkGitConfigured(locatedPath);
        checkPasswordStorage(locatedPath);
        notifyChanged(locatedPath);
      });
  }

  /**
   * Only Git repositories are scanned. A warning appears where both .git/config and
   * .git/index.lock are regular files, so a folder without a Git config never shows the dialog.
   */
  private void checkIndexLocks() {
    AdviceList workerPool = context.getWorkerPool();

    RepositoryGrouping grouping = config.getStatusModel();
    for (StoredRepository file : grouping.getRepositories()) {
      if (!file.isGit()) {
        continue;
      }

      Path path = file.getPath();
      Path lockFile = path.resolve(".git/index.lock");
      Path gitConfig = path.resolve(".git/config");
      if (Files.isRegularFile(gitConfig) && Files.isRegularFile(lockFile)) {
        new IndexLockDialog(
          this,
          "index.lock",
          PathUtils.toPathString(path),
          "Repository '" + path + "' has a locked index.",
          Icon.WARNING,
          null,
          true,
          workerPool,
          lockFile)
          .show();
      }
    }
  }

  /**
   * Splits the repositories into those already shown elsewhere, local (Git) ones and remote ones.
   * It fills a reusable candidate window first, then finds or creates one window per remaining
   * group. Only when exactly one window received work is that window activated and the nag check
   * shown over it.
   */
  private void openRepositoriesInWindows(
    Set repositories,
    @Nullable RepositoryFrame candidateWindow,
    @Nullable RepositoryViewKind newWindowKind,
    boolean forceNewWindow,
    boolean interactiveRefresh,
    boolean immediate,
    boolean discovered) {
    // A candidate window must already have the requested kind.
    Assertions.check(newWindowKind == null || candidateWindow == null || candidateWindow.getKind() == newWindowKind);

    Set localRepositories = new HashSet();
    Set remoteRepositories = new HashSet();
    Set targetWindows = new HashSet();

    // The candidate is reused only when a new window is not forced and it is not busy.
    RepositoryFrame reusableWindow = !forceNewWindow && candidateWindow != null && !candidateWindow.isBusy() ? candidateWindow : null;

    nextRepository:
    for (StoredRepository repository : (Set<StoredRepository>)repositories) {
      List findResult = findWindowsFor(repository, newWindowKind);
      // With interactiveRefresh true, existing windows are ignored and every repository is opened
      // again.
      if (!interactiveRefresh) {
        for (RepositoryFrame resultFrame : (List<RepositoryFrame>)findResult) {
          // A repository already shown in some other window counts as done and marks that window
          // as a target. If the only window showing it is the reusable one, the repository is
          // queued again and re-added there.
          if (reusableWindow == null || reusableWindow != resultFrame) {
            targetWindows.add(resultFrame);
            continue nextRepository;
          }
        }
      }

      // isGit sorts a repository into the local group; every other repository goes to the remote
      // group.
      if (repository.isGit()) {
        localRepositories.add(repository);
      } else {
        remoteRepositories.add(repository);
      }
    }

    if (reusableWindow != null) {
      // The reusable window takes only the group that matches whether it is local. Clearing that
      // group stops a second window from also being filled with it below.
      Set toTransfer = reusableWindow.isLocal() ? localRepositories : remoteRepositories;
      if (toTransfer.size() > 0) {
        reusableWindow.addRepositories(
          toTransfer,
          immediate,
          discovered);
        toTransfer.clear();
        targetWindows.add(reusableWindow);
      }
    }

    // When a new window is forced, the candidate is skipped in the search below.
    RepositoryFrame unusableWindow = forceNewWindow ? candidateWindow : null;
    if (localRepositories.size() > 0) {
      RepositoryFrame frame = findOrCreateWindow(true, unusableWindow, newWindowKind);
      frame.addRepositories(
        localRepositories,
        immediate,
        discovered);
      targetWindows.add(frame);
    }
    if (remoteRepositories.size() > 0) {
      // Remote windows are searched with no kind, and their repositories are never marked as
      // discovered.
      RepositoryFrame frame = findOrCreateWindow(false, unusableWindow, null);
      frame.addRepositories(
        remoteRepositories,
        immediate,
        false);
      targetWindows.add(frame);
    }

    // With several target windows, none is activated. For example, opening one Git and one
    // Mercurial repository fills two windows and raises neither.
    if (targetWindows.size() == 1) {
      RepositoryFrame refreshed = (RepositoryFrame)targetWindows.iterator().next();
      refreshed.activate();
      context.getRegionInfo().showNagIfDue(refreshed.getDialogParent());
    }
  }

  /**
   * Reuses the first window that has a kind, matches the requested kind and locality, holds no
   * repositories, is not busy and has no child shell such as an open dialog. The excluded window
   * is skipped. With no such window, a new one is created.
   */
  @NotNull
  private RepositoryFrame findOrCreateWindow(boolean local,
                                             @Nullable RepositoryFrame excludedWindow,
                                             @Nullable RepositoryViewKind newWindowKind) {
    // A kind may only be requested for local windows.
    Assertions.check(local || newWindowKind == null);
    for (RepositoryFrame window : (Collection<RepositoryFrame>)getWindows()) {
      if (window == excludedWindow) {
        continue;
      }

      RepositoryViewKind type = window.getKind();
      if (type == null || (newWindowKind != null && type != newWindowKind)) {
        continue;
      }
      if (window.getRepositories().size() > 0) {
        continue;
      }
      if (window.isBusy()) {
        continue;
      }
      if (window.getShell().getShells().length > 0) {
        continue;
      }
      if (local != window.isLocal()) {
        continue;
      }
      return window;
    }

    return createWindow(local, newWindowKind);
  }

  private CachedEditState parseOpenUrl(@Nullable String url) {
    StoredRepository file = null;
    String urlSpec = null;

    if (url != null) {
      if (url.startsWith("git://")) {
        urlSpec = url;
      } else if (url.startsWith("norterex://")) {
        int separator = url.indexOf('/', "norterex://".length());
        // separator is -1 when no slash follows the scheme, so the command check is skipped.
        if (separator > 0) {
          String command = url.substring("norterex://".length(), separator);
          String remainder = url.substring(separator + 1);
          if ("cloneRepo".equals(command)) {
            urlSpec = remainder;
          }
        }
      } else if (url.startsWith("sourcetree://")) {
        // Example: sourcetree://cloneRepo?cloneUrl=<encoded clone URL>
        try {
          URI uri = new URI(url);

          String query = uri.getQuery();
          if ("cloneRepo".equals(uri.getAuthority()) && query != null) {
            // When several cloneUrl parameters are present, the last one wins.
            for (String parameter : StringHelpers.split(query, "&", false)) {
              if (parameter.startsWith("cloneUrl=")) {
                urlSpec = parameter.substring("cloneUrl=".length());
              }
            }
          }
        } catch (URISyntaxException e) {
          // A malformed URL is only logged and treated as an empty request.
          logger.warn("Failed to parse sourcetree URL " + url, e);
        }
      } else if (url.startsWith("github-mac://")) {
        urlSpec = parseUrlPath(url, "github-mac://");
      } else if (url.startsWith("github-windows://")) {
        urlSpec = parseUrlPath(url, "github-windows://");
      } else {
        // Any unrecognised string is tried as a file path and, when it is one, resolved to a
        // stored repository.
        Path path = PathUtils.toPath(url);
        if (path != null) {
          file = RemoteStateUpdater.resolveForPath(
            path,
            context.getRepositoryManager(),
            FileFilters.DEFAULT,
            context,
            null);
        }
      }
    }
    return new CachedEditState(file, urlSpec);
  }

  @Nullable
  private String parseUrlPath(String url, String prefix) {
    int separator = url.indexOf('/', prefix.length());
    if (separator > 0) {
      String command = url.substring(prefix.length(), separator);
      String remainder = url.substring(separator + 1);
      if ("openRepo".equals(command)) {
        return remainder;
      }
    }
    return null;
  }

  @NotNull
  private RepositoryFrame findWindowFor(@Nullable StoredRepository repository, boolean local, boolean focus) {
    RepositoryFrame result = findWindow(repository, null, focus);
    if (result != null) {
      return result;
    }

    return createWindow(
      repository != null ? repository.isGit() : local,
      null);
  }

  private void openTarget(@Nullable StoredRepository repository, @Nullable String basePath, @Nullable RepositoryFrame frame, boolean initial) {
    ResourceManager.assertUiThread();

    // we have a repository to open
    if (repository != null) {
      // A repository is placed in the given window when possible, shown immediately and not forced
      // into a new window.
      resolveFile(
        repository,
        frame,
        false,
        true);
    } else if (frame == null) {
      // Without a repository, a window is needed for the clone or the reopen below.
      throw new WrappedException();
    }
    // we have a URL to clone from
    else if (basePath != null) {
      context.getRepositoryGroups().startClone(
        basePath,
        frame,
        null);
    } else {
      // open configured repositories that are not open yet
      if (initial && openUnopenedRepositories(frame)) {
        return;
      }

      // open stored repositories
      scheduleRefresh(frame);
    }
  }

  /**
   * Restores and activates the first blame window whose data source passes the test. Returns false
   * when none does, and the caller then opens a new view.
   */
  private boolean focusBlameWindow(Predicate test) {
    for (ToolView toolView : context.getLogService().getViews()) {
      if (toolView instanceof BlameWindow) {
        BlameWindow resource = (BlameWindow)toolView;
        if (test.test(resource.getDataSource())) {
          resource.setMinimized(false);
          resource.activate();
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Same as focusBlameWindow for file-history windows; a window with no data source never matches.
   */
  private boolean focusHistoryWindow(Predicate test) {
    for (ToolView toolView : context.getLogService().getViews()) {
      if (toolView instanceof FileWindow) {
        FileWindow resource = (FileWindow)toolView;
        DataSourceImpl dataSource = resource.getDataSource();
        if (dataSource != null && test.test(dataSource)) {
          resource.setMinimized(false);
          resource.activate();
          return true;
        }
      }
    }

    return false;
  }

  private boolean checkGitConfigured(DialogParent ownership) {
    if (!noDvcsConfigured) {
      return true;
    }

    // Cleared before the dialog opens, so later calls return true and open their targets without
    // asking again.
    noDvcsConfigured = false;

    new ConfirmDialog(
      DialogBase.QUESTION,
      "sgMainFrameNoDvcsConfigured",
      "No Git Configured",
      "The Git executable hasn't been configured in the preferences.",
      "Only a very limited functionality is available without having the command line " +
      "Git executable configured.",
      "Open Preferences",
      "Not Now", true,
      ownership)
      .open(new NoDvcsListener(this, ownership));
    // false tells startWithRepository to stop; finishOpen ignores the result.
    return false;
  }

  /**
   * Warns once that passwords are kept in plain text. Both branches clear the setting, so the
   * check is not repeated after the store has been read once. If the store cannot be read, a
   * different warning is shown and the setting stays as it was.
   */
  private void checkPasswordStorage(DialogParent ownership) {
    Boolean enabled = config.getMainSettings().getWarnPlainTextPasswords();
    // A null setting counts as enabled; only an explicit false skips the check.
    if (Boolean.FALSE.equals(enabled)) {
      return;
    }

    try {
      PasswordStore passwordStore = config.getPasswordStore();
      if (passwordStore.isStoredInPlainText()) {
        Dialogs.showWarning(
          "sgMainFramePasswordStoredInPlainText",
          "Password Store",
          "Your saved passwords are stored in plain text.",
          "Please consider to protect the passwords which " +
          RepositoryLabels.getProductName() +
          " stores by a master password.\n\n" +
          "Go to Preferences - Authentication to configure the master password there.",
          false,
          ownership);
        config.getMainSettings().setWarnPlainTextPasswords(false);
      } else {
        config.getMainSettings().setWarnPlainTextPasswords(false);
      }
    } catch (RuntimeException e) {
      logger.error(e.getMessage(), e);

      Dialogs.showWarning(
        "sgMainFramePasswordStoreInaccessible",
        "Password Store",
        "Password store could not be accessed. " +
        "Check Preferences - Authentication and (re)set your master password.",
        null,
        false,
        ownership);
    }
  }

  private void notifyChanged(DialogParent ownership) {
    context.getUpdateService().check(logger, ownership);
  }

  /**
   * The first visible repository in configured order decides whether new windows are local; with
   * none visible, local is the default.
   */
  private boolean isFirstRepoLocal() {
    RepositoryGrouping configuredRepositories = config.getStatusModel();
    for (StoredRepository repository : configuredRepositories.getOrderedRepositories()) {
      if (repository.isHidden()) {
        continue;
      }

      return repository.isGit();
    }

    return true;
  }

  /**
   * Builds and opens a window. A log kind, or a local window, uses the requested kind or, with
   * none requested, the startup preference for a log window. Any other request makes a remote
   * EmptyWindow. Each new window also triggers the demo reminder.
   */
  @NotNull
  private RepositoryFrame createWindow(boolean windowLocal, @Nullable RepositoryViewKind wantKind) {
    ResourceManager.assertUiThread();

    RepositoryFrame window;
    if (wantKind == RepositoryViewKind.log || windowLocal) {
      RepositoryViewKind kind = wantKind != null ? wantKind :
                                config.getMainSettings().getStartupPreferences().isPreferLogWindow() ?
                                  RepositoryViewKind.log :
                                  RepositoryViewKind.main;
      if (kind == RepositoryViewKind.main) {
        window = new EmptyWindow(
          context,
          true);
      } else if (kind == RepositoryViewKind.log) {
        window = new LogView2(context.getActionRegistry());
      } else {
        // Only the main and log kinds can be created as local windows.
        throw new WrappedException();
      }
    } else {
      window = new EmptyWindow(
        context,
        false);
    }

    window.open();

    showDemoReminder();

    return window;
  }

  /**
   * Returns true only when reopening last used repositories is enabled and takeOpenRepositories
   * yields at least one. Those then open through refreshSet with this frame as candidate.
   */
  private boolean openUnopenedRepositories(@NotNull RepositoryFrame frame) {
    // open configured repositories that are not open yet
    RepositoryGrouping repositories = config.getStatusModel();
    if (config.getMainSettings().getStartupPreferences().isReopenLastUsedRepositories()) {
      Set unopenedRepositories = repositories.takeOpenRepositories();
      if (unopenedRepositories.size() > 0) {
        refreshSet(
          unopenedRepositories,
          frame,
          null,
          false,
          false);
        return true;
      }
    }
    return false;
  }

  private void scheduleRefresh(@NotNull RepositoryFrame frame) {
    RepositoryGrouping repositories = config.getStatusModel();
    StartupPreferences preferences = config.getMainSettings().getStartupPreferences();
    if (!preferences.isReopenLastUsedRepositories()) {
      return;
    }

    // The reopen task is queued on the UI thread and tied to the frame, so it runs only while that
    // frame is open.
    ResourceManager.runInUiWhileOpen(
      new ReopenRepositoriesTask(this, repositories, frame, preferences),
      frame);
  }

  /**
   * Searches in this order: a window already showing the repository, then the candidate, then any
   * usable window with no child shell. A window showing the repository is returned without the
   * usability check.
   */
  @Nullable
  private RepositoryFrame findWindow(@Nullable StoredRepository repository, @Nullable RepositoryFrame candidate, boolean preferNew) {
    // try to find window with repository
    if (repository != null) {
      List status = findWindowsFor(repository, null);
      if (status.size() >= 1) {
        return (RepositoryFrame)status.get(0);
      }
    }

    // try the given candidate window
    if (candidate != null && isWindowUsable(candidate, preferNew)) {
      return candidate;
    }

    for (RepositoryFrame window : (Collection<RepositoryFrame>)getWindows()) {
      if (!isWindowUsable(window, preferNew)) {
        continue;
      }
      if (window.getShell().getShells().length > 0) {
        continue;
      }

      return window;
    }

    return null;
  }

  /**
   * With preferNew, only a window with no repositories qualifies; otherwise its content state must
   * be EMPTY.
   */
  private boolean isWindowUsable(RepositoryFrame window, boolean preferNew) {
    if (preferNew) {
      return window.getRepositories().isEmpty();
    } else {
      return window.getContentState() == ContentState.EMPTY;
    }
  }

  private void showDemoReminder() {
    // Nothing is shown unless the license check reports active and the license is a demo.
    if (!context.getRepositoryList().getLicense().isActive()) {
      return;
    }

    LicenseState demoLicense = context.getAppContext().getMainSettings().getLicenseState();
    if (!LicenseState.isDemo(demoLicense, context.getRepositoryList().getLicense())) {
      return;
    }

    demoLicense.update();
    Date expirationDate = demoLicense.getExpiryDate();
    // A demo without an expiry date shuts the application down and ends the process with status 1.
    if (expirationDate == null) {
      context.getResourceManager().exit();
      System.exit(1);
    }

    new DemoReminderDialog(
      MainFrameController.this,
      "demo-reminder-" + expirationDate,
      null,
      "You can freely evaluate " + RepositoryLabels.getProductName() + " until " + LicenseFile.dateFormat.format(expirationDate) + ".",
      Icon.INFO,
      null,
      true,
      context.getWorkerPool(),
      demoLicense)
      .show();
  }

  @NotNull
  private List findWindowsFor(@NotNull StoredRepository repository, @Nullable RepositoryViewKind wantKind) {
    List result = new ArrayList();
    for (RepositoryFrame window : (Collection<RepositoryFrame>)getWindows()) {
      if (repository.isGit() != window.isLocal()) {
        continue;
      }
      RepositoryViewKind type = window.getKind();
      if (!window.getRepositories().contains(repository)) {
        continue;
      }
      if (type == null ||
          (wantKind != null && wantKind != type)) {
        continue;
      }
      result.add(window);
    }
    return result;
  }

  // Utility methods

  private Collection getWindows() {
    // Collected into a HashSet, so callers that take the first match get no defined window order.
    Set result = new HashSet();
    for (ToolView toolView : context.getLogService().getViews()) {
      if (!(toolView instanceof RepositoryFrame)) {
        continue;
      }
      result.add((RepositoryFrame)toolView);
    }
    return result;
  }

  @NotNull
  private UrlTarget parseLineTarget(@NotNull String path) {
    Integer line = null;
    // Only the last colon counts, and only when the text after it is a whole integer. For example,
    // a Windows path "C:\x" keeps its drive colon because "\x" is not a number.
    int lineStart = path.lastIndexOf(':');
    if (lineStart > 0 && lineStart < path.length() - 1) {
      String lineNumber = path.substring(lineStart + 1);
      try {
        // The number is made zero-based, so "f:1" gives 0 and "f:0" gives -1; on a parse failure
        // the path stays unchanged and the line null.
        line = Integer.parseInt(lineNumber) - 1;
        path = path.substring(0, lineStart);
      } catch (NumberFormatException ignored) {
      }
    }
    return new UrlTarget(
      path,
      line);
  }
}
