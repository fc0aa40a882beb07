/*
 * Tracks per-repository reminder tasks and problem notices, and starts root-related checks.
 * scheduleRootTasks acts only on VALID roots and hands them to GcSuggestion and a
 * RefreshPerformanceChecker. A problem report becomes a PathNoticeAction task recorded in
 * activeTasks and problemTasks, unless its category is listed in suppressedProblems for that
 * location. unschedule and unscheduleAll dismiss and drop those records under the monitor's own
 * lock. Static helpers show hosting-provider and Git-Flow hints, rewrite core.worktree or the .git
 * file with relative paths, and bucket numbers into ranges.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.IoUtils;
import com.miratra.git.core.executable.GitExecutableProvider;

/**
 * <p>
 * Schedules root-related tasks and problem notices for repositories.
 * </p>
 */
public final class RepositoryMonitor {
  private static final JdkLogger log = LoggerFactory.getLogger( "norterex.project.ui");
  /**
   * Provider names already hinted in this process, shared by all monitors, so each provider is
   * hinted at most once.
   */
  private static final Set hintedProviders = new HashSet();
  private static final boolean skipHostingProviderCheck = Settings.getBoolean("hostingProvider.skipCheckForConfigurations", false);

  static Set pendingPaths = new HashSet();

  final TaskQueue taskQueue;
  final ClientEnvironmentFactory gitContext;
  final EnvironmentProvider environmentProvider;
  private final IdleScheduler repositoryRegistry;
  /**
   * Tasks created per repository location; get yields the set of tasks for a location, which
   * unschedule dismisses.
   */
  final CommentGraph activeTasks;
  /**
   * The latest problem task per location; a new report for the same location replaces the entry.
   */
  final Map problemTasks;
  /**
   * Problem categories suppressed per location; createProblemTask skips any category found here.
   */
  final CommentGraph suppressedProblems;

  final NodeListener reporter;
  final NoticePlace listener;
  private final ScanRunner scanRunner;
  final HostingProviders hostingRegistry;
  final TaskRunner settingsStore;
  @NotNull final GitFlowSettings gitFlowSettings;
  @NotNull final UsageStats clientEnvironment;

  final DialogParent dialogParent;

  private final RefreshPerformanceChecker rootWatcher;
  final LicenseChecker licenseChecker;

  /**
   * Creates the empty task collections, then builds the RefreshPerformanceChecker and
   * LicenseChecker from the given dependencies. activationStore, settings, environment, notifier
   * and connectionProvider are only passed through to the LicenseChecker.
   */
  public RepositoryMonitor(
             final TaskQueue taskQueue,
             final ClientEnvironmentFactory gitContext,
             final EnvironmentProvider environmentProvider,
             final IdleScheduler repositoryRegistry,
    @NotNull final NodeListener status,
    @NotNull final NoticePlace listener,
    @NotNull final GitExecutableProvider executable,
    @NotNull final ScanRunner scanRunner,
    @NotNull final HostingProviders hostingRegistry,
    @NotNull final TaskRunner settingsStore,
    @NotNull final DistributedReviewLicense activationStore,
    @NotNull final LicenseState settings,
    @NotNull final GitFlowSettings gitFlowSettings,
    @NotNull final UsageStats clientEnvironment,
    @NotNull final SettingsHolder environment,
    @NotNull final ConnectionProvider notifier,
    @NotNull final BackgroundContext connectionProvider,
    @NotNull final DialogParent dialogParent)
  {
    this.activeTasks = CommentGraph.create();
    this.problemTasks = new HashMap();
    this.suppressedProblems = CommentGraph.create();

    this.taskQueue = taskQueue;
    this.gitContext = gitContext;
    this.environmentProvider = environmentProvider;
    this.repositoryRegistry = repositoryRegistry;
    this.reporter = status;
    this.listener = listener;
    this.scanRunner = scanRunner;
    this.hostingRegistry = hostingRegistry;
    this.settingsStore = settingsStore;
    this.gitFlowSettings = gitFlowSettings;
    this.clientEnvironment = clientEnvironment;
    this.dialogParent = dialogParent;

    rootWatcher = new RefreshPerformanceChecker(executable, status);
    licenseChecker = new LicenseChecker(activationStore, settings, environment, notifier, connectionProvider);
  }

  /**
   * <p>
   * Creates a model listener for this monitor.
   * </p>
   *
   * @return a valid model listener
   */
  public @NotNull
  ParentRepo createListener() {
    // Each call returns a new listener bound to this monitor.
    return new ParentRepoImpl(this);
  }

  /**
   * <p>
   * Schedules the root-related tasks for a valid root.
   * </p>
   *
   * @param root a not <code>null</code> root to schedule
   * @param status repository path of the root
   */
  public void scheduleRootTasks(final FileNode root, final RepoPath status) {
    // ResourceManager is initialised first, even for roots that are then skipped.
    ResourceManager.ensureInitialized();

    // Only VALID roots get tasks; any other status returns before logging.
    if (root.getStatus() != RepositoryStatus.VALID) {
      return;
    }

    log.info("Scheduling root-related tasks for " + root.getPath() + ".");

    final Path location = root.getPath();
    // The relay is bound to this root's location and handed to the loose-object check.
    final PathNodeListener relay = new PathNodeListener(this, location);

    GcSuggestion.scheduleLooseObjectCheck(root, status, taskQueue, repositoryRegistry, relay, listener, gitContext, scanRunner);
    rootWatcher.checkRepository(location);
  }

  /**
   * <p>
   * Unschedules the tasks and problem notices for a location.
   * </p>
   *
   * @param location location to unschedule tasks for
   */
  public void unschedule(final Path location) {
    log.info("Unscheduling root-related tasks for " + location + ".");
    // Outside the monitor lock: a check shows its task under the GcSuggestion lock, then takes this one.
    GcSuggestion.unschedule(location);

    // Each task for the location is dismissed with setDismissed(false) before the three
    // collections drop that location. All of it happens under one lock, so no report for the
    // location is recorded in between.
    synchronized(this) {
      for(final ReminderAction task : (Set<ReminderAction>) activeTasks.get(location)) {
        task.setDismissed(false);
      }
      activeTasks.remove(location);
      problemTasks.remove(location);
      suppressedProblems.remove(location);
    }
  }

  public void unscheduleAll() {
    synchronized(this) {
      // The keys are copied first because the loop removes entries from activeTasks while going
      // through them.
      final Set<Path> paths = new HashSet<>(activeTasks.keys());
      for(final Path path : paths) {
        for(final ReminderAction task : (Set<ReminderAction>) activeTasks.get(path)) {
          task.setDismissed(false);
        }
        activeTasks.remove(path);
      }
      problemTasks.clear();
      suppressedProblems.clear();
    }
  }

  private void reportAdminAreaProblem(final Path repositoryLocation, final RepoPath location, final Icon icon, final boolean edition, final NoticeBase problemFactory) {
    final String message;
    // Root repositories get a generic message; submodules are named by their display path.
    if (location.isRoot()) {
      message = "The repository has an error-prone admin area configuration.";
    } else {
      message = "The submodule at '" + formatPath(location) + "' has an error-prone admin area configuration.";
    }
    reportProblem(repositoryLocation, icon, edition, message, problemFactory);
  }

  private void reportRepositoryProblem(final Path repositoryLocation, final RepoPath location, final Icon icon, final boolean edition, final String title) {
    final String message = "Slow Rename Detection";
    final NoticeBase problemFactory = new SlowRenameNotice(this, location, title);
    reportProblem(repositoryLocation, icon, edition, message, problemFactory);
  }

  private void reportProblem(final Path repositoryLocation, final Icon icon, final boolean edition, final String message, final NoticeBase problemFactory) {
    final ReminderAction task;
    task = createProblemTask("repository-model-problem", message, repositoryLocation, icon, edition, problemFactory);
    // A null task means the category is suppressed for this location, and problemTasks keeps its
    // previous entry.
    if(task != null) {
      synchronized(this) {
        problemTasks.put(repositoryLocation, task);
      }
    }
  }

  @Nullable
  private ReminderAction createProblemTask(final String problemCategory, final String action, final Path repositoryLocation, final Icon level, final boolean edition, final NoticeBase noticeBase) {
    // Returns null without creating or showing anything when this category is suppressed for the
    // location.
    if(suppressedProblems.get(repositoryLocation).contains(problemCategory) == true) {
      return null;
    }

    // The id joins category and formatted location, such as repository-model-problem- followed by
    // the path, so each location has its own notice id.
    final String id = problemCategory + "-" + PathFormatter.format(repositoryLocation, false);
    final ReminderAction task  = new PathNoticeAction(this, id, null, action, level, listener, true, reporter,noticeBase, edition, repositoryLocation, problemCategory);
    synchronized(this) {
      // The task is recorded before it is shown, so a following unschedule can find and dismiss
      // it; show runs outside the lock.
      activeTasks.put(repositoryLocation, task);
    }
    task.show();
    return task;
  }


  private void enqueueTask(final String nature, final Path root, final ReminderAction action) {
    final Job task;
    // The action is wrapped in a RepoBranchTask bound to this monitor and root, then queued on
    // taskQueue.
    task = new RepoBranchTask(this, root, nature, action);
    taskQueue.submit(task);
  }

  /**
   * Writes the subject that opens a sentence, ending with a space so the caller can continue it.
   * Example: a submodule with displayUsage false gives The submodule at, its path in bold and a
   * space. A root with displayUsage true gives For the repository and a space.
   */
  private static void describeRepository(@NotNull final Renderer sb, @NotNull final RepoPath status, final boolean displayUsage) {
    if (displayUsage == true) {
      if (status.isRoot() == true) {
        sb.text("For the repository");
      }
      else {
        sb.text("For the submodule");
      }
    }
    else {
      if (status.isRoot() == true) {
        sb.text("The repository");
      }
      else {
        sb.text("The submodule");
      }
    }
    if (status.isRoot() == false) {
      sb.text(" at ");
      sb.setBold(true);
      sb.text(formatPath(status));
      sb.setBold(false);
    }
    sb.text(" ");
  }

  private static String formatPath(final RepoPath path) {
    // Spaces become no-break spaces so a displayed path isn't split across lines at its spaces.
    return PathFormatter.formatForDisplay(path).replace(' ', '\u00A0');
  }

  /**
   * Shows an info notice for each visible hosting provider that has no configured account, hasn't
   * been hinted yet, and supports the URL of one of the root's remotes. Nothing happens when the
   * hostingProvider.skipCheckForConfigurations setting is true.
   */
  private static void scheduleHostingProviderHints(@NotNull final FileNode root, @NotNull final NodeListener relay, @NotNull final NoticePlace context, @NotNull final HostingProviders hostingRegistry, @NotNull final TaskRunner settingsStore, @NotNull final DialogParent parent) {
    if (skipHostingProviderCheck == true) {
      return;
    }

    final Set configuredProviderNames = new HashSet();
    for(final RemoteConfigurable account : hostingRegistry.getAccounts()) {
      configuredProviderNames.add(account.getProviderId());
    }

    final Set possibleProviders = new HashSet();
    for(final HostingProvider provider : (List<HostingProvider>) HostingProviders.getVisibleProviders()) {
      final String providerName = provider.getName();
      if (configuredProviderNames.contains(providerName) == false && hintedProviders.contains(providerName) == false) {
        possibleProviders.add(provider);
      }
    }

    /*
      Check remote URLs
    */
    for (final ExcludedRef remote : (List<ExcludedRef>) root.getRemoteConfig().getRemotes()) {
      for (final HostingProvider provider : (Set<HostingProvider>) possibleProviders) {
        final String providerName = provider.getName();
        // supports is checked first; hintedProviders.add then returns false for a name already
        // present. A provider matching several remotes, or several roots, is therefore hinted only
        // once.
        if (provider.supports(remote.getUrl()) && hintedProviders.add(providerName)) {

          final String hinted = "hosting-provider-could-be-configured-" + provider.getName();

          final HostingProviderNotice notice = new HostingProviderNotice(hinted, null, provider.getLabel(false) + "-integration is not yet configured.", Icon.INFO, context, true, relay, provider, settingsStore, parent);

          notice.show();
        }
      }
    }
  }

  private static void scheduleGitFlowHint(
    @NotNull final FileNode root,
    @NotNull final NodeListener relay,
    @NotNull final NoticePlace context,
    @NotNull final GitFlowSettings settings) {

    // No hint unless Git-Flow is enabled, the root has a branch state, and that state isn't
    // already the AVH edition.
    if (settings.getGitFlowEnabled() == false) {
      return;
    }

    final BranchState branchState = root.getBranchState();
    if (branchState == null || branchState.isAvhEdition() == true) {
      return;
    }

    final String key = "git-flow-avh-1.12";
    final GitFlowAvhNotice notice = new GitFlowAvhNotice(key, null, "Git-Flow switched to AVH edition", Icon.INFO, context, true, relay);
    notice.show();
  }

  /*
    Rewrites core.worktree as a path relative to the admin area.
   */
  private static void makeWorktreeRelative(final Path location, final EnvironmentProvider environmentProvider) throws IOException {
    final Path adminArea = LocalGitRepository.resolveAdminDir(location);
    final GitConfigFile config = LocalGitRepository.loadConfig(location, environmentProvider.createClientEnvironmentGlobals().getGitExecutable().getConfig());

    final String coreWorktree = config.getString("core", null, "worktree");
    // A missing core.worktree, like a value starting with ../, is reported as an IOException
    // instead of being rewritten.
    if (coreWorktree == null) {
      throw new IOException("core.worktree not set.");
    }
    if (coreWorktree.startsWith("../")) {
      throw new IOException("core.worktree is already relative.");
    }

    // The stored value is resolved against the admin area, and the relative form is computed from
    // the admin area to that resolved path; a null from relativize means no relative path exists.
    final Path coreWorktreePath = LocalGitRepository.resolveLinkedPath(adminArea, coreWorktree);
    final String relativeWorktreePath = IoUtils.relativize(adminArea, coreWorktreePath);
    if (relativeWorktreePath == null) {
      throw new IOException("Can't create relative path from '" + coreWorktreePath + "' to '" + location + "'");
    }

    // The config is saved only after every check has passed, so a failure leaves the file
    // unchanged.
    config.setString("core", null, "worktree", relativeWorktreePath);
    config.save();
  }

  /**
   * Rewrites a working tree's .git file as gitdir: followed by the path from the working tree to
   * its admin area. It refuses when .git is not a regular file, such as a .git directory, or when
   * no relative path can be formed.
   */
  static void writeGitDirFile(final Path location) throws IOException {
    final Path adminLocation = LocalGitRepository.resolveAdminDir(location);
    final Path gitdirFile = RepoPath.resolveIn(location, LocalGitRepository.DOT_GIT);
    if (Files.isRegularFile(gitdirFile) == false) {
      throw new IOException("'" + gitdirFile + "' is not file.");
    }

    final String relativePath = IoUtils.relativize(location, adminLocation);
    if (relativePath == null) {
      throw new IOException("Can't create relative path from '" + location + "' to '" + adminLocation + "'");
    }
    final String gitdirContents = "gitdir: " + relativePath;
    // newOutputStream truncates the existing file, so the old content is replaced entirely; the
    // new line is written in UTF-8 without a trailing newline.
    try (OutputStream out = Files.newOutputStream(gitdirFile)) {
      out.write(gitdirContents.getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Places value in a bucket between ascending points and returns it as lower-upper. Example with
   * points 1, 10 and 100: 0 gives 0, 5 gives 1-10, 10 gives 10-100, 150 gives 100-undef, and a
   * negative value gives 0-1.
   */
  private static String formatRange(final int value, final int... points) {
    if (value == 0) {
      return "0";
    }
    int last = 0;
    for ( int point : points) {
      if (value < point) {
        return last + "-" + point;
      }
      last = point;
    }

    return last + "-undef";
  }


}
