/*
 * Updates the Git and SVN submodules of a repository, optionally descending into nested
 * submodules. A factory scans the repository once and records which submodules are modified,
 * whether any SVN submodule is uninitialized, and whether the SVN side needs a clone.
 * performUpdate then lists the Git and SVN submodules. It brings each Git submodule to the commit
 * its gitlink records, and initializes or fetches each SVN submodule. Each step yields a child
 * updater, which the same method runs at depth plus one. Every client environment taken from the
 * ClientProvider is released in a finally block, so each acquire is paired with a release.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleUpdater {

  private static final JdkLogger logger = LoggerFactory.getLogger("norterex.submodule");

  /**
   * Whether to use <code>git submodule update</code> for Git submodules.
   *
   * <p>By default, NorteRex is rather conservative when updating submodules: for instance
   * modified submodules won't be touched, even if the registered commit in the parent
   * repository has changed. Sometimes it may be convenient to still "update" these submodules,
   * e.g. by merging local commits with the changed, registered commit. This is what {@code
   * git submodule update} will do, if key {@code submodule.$name.update} is properly configured
   * in {@code .git\config} of the parent repository. To invoke {@code git submodule update} for
   * modified submodules, set this value to {@code true}.</p>
   */
  private static final boolean useGitSubmoduleUpdate =
      new @QPropDescB(key = "submoduleUpdate.useGit", def = false, desc = "By default, NorteRex is rather conservative when updating submodules: for instance modified submodules won't be touched, even if the registered commit in the parent repository has changed. Sometimes it may be convenient to still 'update' these submodules, e.g. by merging local commits with the changed, registered commit. This is what `git submodule update` will do, if key `submodule.$name.update` is properly configured in `.git\\/config` of the parent repository. To invoke `git submodule update` for modified submodules, set this value to `true`.") UseGitProperty()
          .getValue();
  /**
   * Unlike useGitSubmoduleUpdate, which is read once when the class loads, this property object is
   * kept and queried with getValue() each time updateGitSubmodule decides whether to initialize a
   * nested Git submodule.
   */
  private static final BooleanProperty initializeRecursively =
      new @QPropDescB(key = "submoduleUpdate.initializeRecursively", def = true, needsRestart = false, desc = "By default, NorteRex will recursively initialize new submodules if *And initialize new submodules* option has been set. Set this system property to `false` to initialize only first-level submodules.") RecursivePropertyDefinition();

  /**
   * Parsed once at class initialization. A setting that matches none of the three known values, or
   * an absent one, ends up as completelyWithTags after a logged warning.
   */
  public static final AutoInitType svnAutoInit =
      parseAutoInitType(Settings.getString("submoduleUpdate.svnAutoInit",
          AutoInitType.completelyWithTags.value));

  /**
   * Creates a submodule updater for the passed repository. The modified submodules are
   * remembered, so that updates can skip them.
   */
  public static @NotNull SubmoduleUpdater create(@NotNull RootedRepository repository, boolean recursive, @Nullable AutoInitType autoInitType,
      @NotNull ClientProvider sessions, @Nullable RepoContext context) throws OperationFailedException {
    // Top-level updaters start at depth 0. Only updaters built for submodules carry larger depths,
    // and those depths gate recursive initialization.
    return createInternal(repository, recursive, autoInitType, sessions, context, 0);
  }

  /**
   * Updates the submodules of the passed repository.
   */
  public static void updateSubmodulesOf(@Nullable Collection<RepoPath> affectedPaths,
      @Nullable RepoContext context, @NotNull RepositoryClientEnvironment env,
      @NotNull CommandListener remoteListener,
      @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay progressDisplay,
      @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
    // The updater is built recursively, and affectedPaths is passed straight to performUpdate, so
    // a null collection means every submodule is considered.
    SubmoduleUpdater updater =
        create(env.getRepository(), true, null, ClientProvider.of(env), context);

    // Modified submodules are not skipped at this top level (skipModifiedSubmodules is false), and
    // fetching is on. Nested updates that performUpdate starts always skip modified submodules,
    // whatever is passed here.
    updater.performUpdate(affectedPaths, true, FetchMode.on, false, changeListener,
        remoteListener, progressDisplay, progressMonitor);
  }

  /**
   * Updates the submodules with the passed updater, if there is one.
   */
  public static void updateSubmodules(@Nullable SubmoduleUpdater updater,
      @Nullable Collection<RepoPath> affectedPaths, boolean recursively, FetchMode fetchMode,
      @NotNull CommandListener remoteListener, @NotNull OperationChangeListener changeListener,
      @NotNull ProgressDisplay progressDisplay, @NotNull ProgressMonitor progressMonitor)
      throws OperationFailedException {
    // A null updater typically comes from updateSubmodulesSafely when creation failed, so the
    // update is silently skipped.
    if (updater == null) {
      return;
    }

    // Unlike updateSubmodulesOf, this always skips the submodules that the updater recorded as
    // modified.
    updater.performUpdate(affectedPaths, recursively, fetchMode, true, changeListener,
        remoteListener, progressDisplay, progressMonitor);
  }

  /**
   * Resolves the layouts of the SVN submodule registered at the passed location.
   */
  public static @Nullable ControlPair resolveSubmoduleLayout(DataSource location,
      @Nullable LogRange repositoryRange, ClientEnvironmentConfig config, DialogParent dialogParent)
      throws OperationFailedException {
    ResourceManager.init();

    Path root = location.getRepositoryRoot().getPath();
    Path admin = LocalGitRepository.resolveAdminDir(root);
    FileFilters fileFilters = config.getGitExecutable().getConfig();

    SubmoduleContext context;
    // The Git repository is only needed to read the index state, so it is closed before scanning;
    // the SubmoduleContext keeps what was loaded.
    try (GitRepository repository = GitRepository.open(root, admin, fileFilters)) {
      context = new SubmoduleContext(
          root,
          fileFilters,
          LocalGitRepository.loadConfig(root, fileFilters),
          IndexState.loadState(repository, CancellableMonitor.NONE)
      );
    }

    ConfigCredentials scanSettings = new ConfigCredentials(config);
    SubmoduleScanner scanner = SubmoduleScanner.scan(context, true, scanSettings);

    // The lookup uses the path of the passed location, so the location must denote the submodule
    // directory itself, not the parent root.
    SubmoduleLocation submoduleLocation = scanner.getLocation(location.getPath());

    // Without an entry in .gitsvnextmodules there is nothing to resolve; the user sees a dialog
    // and callers receive null instead of an exception.
    if (submoduleLocation == null) {
      Dialogs.show("sgSubmoduleUpdateNotFound", SubmoduleTexts.getInitializeSubmoduleName(),
          "Submodule for '" + PathFormatter.format(location.getLocation()) + "' not found.",
          ".gitsvnextmodules does not contain information for the submodule.", false,
          dialogParent);
      return null;
    }

    // Use range passed as argument, or from .gitsvnextmodules
    LogRange range = repositoryRange != null ? repositoryRange : submoduleLocation.getHead();
    SvnBranchLayout repositoryLayout = submoduleLocation.getRepository();
    RepoPath path = submoduleLocation.getPath();

    SubmoduleLayout layout;
    SubmoduleLayout layoutAtPath;
    boolean isInitialInit;

    // A repository layout without branches is handled as an SVN file external; otherwise the entry
    // is a regular repository with a branch layout.
    if (repositoryLayout.getBranches() == null) {
      // File external
      FileExternalLayout fileExternalLayout;
      try {
        fileExternalLayout =
            FileExternalLayout.convert(range, config.getSvnOptions());
      } catch (FileExternalException e) {
        // A file external that points to a single file cannot become a submodule, so this is
        // reported by dialog and null; other walk failures become OperationFailedException.
        Dialogs.show("sgSubmoduleUpdateFileExternalCantBeConverted",
            SubmoduleTexts.getInitializeSubmoduleName(),
            "File external can't be converted to Git submodule.", "'"
                + range.getSvnPath().getPath()
                + "' points to a file in the SVN repository.", false, dialogParent);
        return null;
      } catch (CommitWalkException e) {
        throw ErrorTranslator.translate(e);
      }

      // The primary range can be absent, in which case the second element of the inner pair
      // returned below is null.
      if (fileExternalLayout.getPrimaryRange() != null) {
        layout = new SubmoduleLayout(fileExternalLayout.getPrimaryRange(),
            fileExternalLayout.getPrimaryBranches(), range.getSvnPath());
      } else {
        layout = null;
      }

      layoutAtPath = new SubmoduleLayout(fileExternalLayout.getSecondaryRange(),
          fileExternalLayout.getSecondaryBranches(), range.getSvnPath());
      isInitialInit = false;
    } else {
      layout = new SubmoduleLayout(range, repositoryLayout, range.getSvnPath());
      // The layout at the submodule path resolves the submodule path below the SVN path of the
      // range, keeping the same revision range, and pairs it with the initial branch layout.
      layoutAtPath = new SubmoduleLayout(
          childLocation(range, path),
          SvnBranchLayout.INITIAL,
          range.getSvnPath()
      );
      isInitialInit = true;
    }

    // Result shape is ((layoutAtPath, layout), isInitialInit). In initializeSubmodule the first
    // inner element is used for snapshot and complete mode, and the second, when non-null, is
    // preferred for completelyWithTags.
    return new ControlPair(new ControlPair(layoutAtPath, layout), isInitialInit);
  }

  /**
   * Runs a local command that may change submodules and updates the Git submodules
   * afterwards, also if the command failed.
   */
  public static void updateSubmodulesSafely(@NotNull SubmoduleJob action, FetchMode fetchMode,
      @NotNull RepositoryClientEnvironment env, @Nullable RepoContext context,
      @NotNull Output protocol, @NotNull OperationChangeListener changeListener,
      @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor monitor)
      throws OperationFailedException {

    RootedRepository repository = env.getRepository();
    SubmoduleUpdater updater = null;
    try {
      // Failing to create the updater must not stop the command itself, so the error is only
      // logged and the later submodule update is skipped.
      updater = create(repository, false, null, ClientProvider.of(env), context);
    } catch (OperationFailedException e) {
      logger.error(e.getMessage(), e);
    }

    CommandListener listener = protocol.getMode();

    try {
      // The update after success runs only when perform returns true and the job's fallback flag
      // is set; a false result leaves submodules untouched.
      if (action.perform(env, protocol, changeListener, commitOptions, monitor)
          && action.fallback && updater != null) {
        updateSubmodules(updater, null, true, fetchMode, listener,
            changeListener, commitOptions, monitor);
      }
    } catch (OperationFailedException e) {
      logger.error(e.getMessage(), e);
      // When the command throws, submodules are still updated if allowed. A failure of that update
      // is only logged, so the original exception is the one rethrown.
      if (action.fallback && updater != null) {
        try {
          updateSubmodules(updater, null, true, fetchMode, listener,
              changeListener, commitOptions, monitor);
        } catch (OperationFailedException e2) {
          logger.error(e2.getMessage(), e2);
        }
      }
      throw e;
    }
  }

  /**
   * Obtains the submodules of the passed repository.
   *
   * @return the paths of the submodules, first Git submodules, second SVN submodules.
   */
  public static @NotNull ControlPair getSubmoduleStatus(@NotNull RootedRepository repository,
      @NotNull ClientProvider sessions, boolean onlyActive) throws OperationFailedException {
    // The environment is held for the whole scan and released in finally, even when loading the
    // configuration or scanning throws.
    RepositoryClientEnvironment env = sessions.acquire(repository);
    try {
      SubmoduleContext context = SubmoduleContext.fromRepository(env.getRepositoryHandle());
      SubmoduleConfig submoduleConfig = SubmoduleConfig.load(context, null);

      // Load Git state
      Set<RepoPath> gitSubmodules = new HashSet<>();
      for (SubmoduleInfo track : (Collection<SubmoduleInfo>) submoduleConfig.getEntries()) {
        RepoPath path = track.getPath();
        // With onlyActive, Git entries that are uninitialized or inactive are dropped; SVN
        // submodules below are always listed regardless of this flag.
        if (onlyActive && (!track.isInitialized() || !track.isActive())) {
          continue;
        }

        // A path that is both a Git and an SVN submodule appears in both sets; the two sets are
        // independent.
        gitSubmodules.add(path);
      }

      // Load SVN state
      SubmoduleScanner scanner = SubmoduleScanner.scan(context, true, env.getConnection());
      Set<RepoPath> svnSubmodules = new HashSet<>();
      for (NamedRef summary : (Collection<NamedRef>) scanner.getSummaries()) {
        svnSubmodules.add(summary.getPath());
      }

      // The pair holds raw sets; performUpdate casts first to the Git set and second to the SVN
      // set.
      return new ControlPair(gitSubmodules, svnSubmodules);
    } finally {
      sessions.release(env);
    }
  }

  /**
   * Only reached through createInternal and initializeSubmodule, which compute the modified set
   * and the flags before construction.
   */
  private SubmoduleUpdater(@NotNull Set<RepoPath> modifiedSubmodules, @NotNull RootedRepository repository,
      boolean hasUninitialized, boolean needsClone, boolean recursive, AutoInitType autoInitType,
      @NotNull ClientProvider sessions, @Nullable RepoContext context, int depth) {
    this.modifiedSubmodules = modifiedSubmodules;
    this.repository = repository;
    this.hasUninitialized = hasUninitialized;
    this.needsClone = needsClone;
    this.recursive = recursive;
    this.autoInitType = autoInitType;
    this.sessions = sessions;
    this.context = context;
    this.depth = depth;
  }

  /**
   * Runs the Git submodules first, then the SVN submodules. Both loops filter by affectedPaths,
   * where null means all. Each child updater gets a full recursive pass with affectedPaths null
   * and skipModifiedSubmodules true.
   */
  public void performUpdate(@Nullable Collection<RepoPath> affectedPaths, boolean recursive, FetchMode fetchMode,
      boolean skipModifiedSubmodules, @NotNull OperationChangeListener changeListener,
      @NotNull CommandListener remoteListener, @NotNull ProgressDisplay progressDisplay,
      @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
    logger.info(
        "Updating submodules for " + repository + " (recursive=" + recursive + ";skipModifiedSubmodules="
            + skipModifiedSubmodules + ")");

    progressDisplay.setText(Messages.get("Reading submodules information"));
    // Status is read without the onlyActive filter, so uninitialized Git submodules are included
    // and may be initialized by updateGitSubmodule.
    ControlPair statusPair = SubmoduleUpdater.getSubmoduleStatus(
        repository, sessions, false
    );

    @SuppressWarnings("unchecked")
    Set<RepoPath> gitSubmodules = (Set<RepoPath>) statusPair.first;
    @SuppressWarnings("unchecked")
    Set<RepoPath> svnSubmodules = (Set<RepoPath>) statusPair.second;

    // The union is only used for the debug log; the loops iterate the separate sets.
    Set<RepoPath> allSubmodules = new HashSet<>();
    allSubmodules.addAll(gitSubmodules);
    allSubmodules.addAll(svnSubmodules);

    logger.debug("Found: " + allSubmodules);

    int gitCount = gitSubmodules.size();
    int svnCount = svnSubmodules.size();
    // With no submodules at all, nothing is configured or fetched and the method returns at once.
    if (svnCount + gitCount == 0) {
      return;
    }

    ClientEnvironmentConfig config = sessions.getEnvironment();

    GitConfig gitConfig = GitConfig.open(repository.getPath(), config.getGitExecutable().getConfig());

    // Example: fetchMode on gives doInit true and doCheckout false. fetchMode always with the
    // auto-checkout key set gives both true. fetchMode off gives both false.
    boolean doInit = fetchMode == FetchMode.on || fetchMode == FetchMode.always;
    boolean doCheckout =
        gitConfig.getBoolean(ConfigKey.AUTO_CHECKOUT) && fetchMode == FetchMode.always;

    if (gitCount > 0) {
      for (RepoPath path : gitSubmodules) {
        if (affectedPaths != null && !affectedPaths.contains(path)) {
          logger.debug("Ignoring " + path);
          continue;
        }

        progressDisplay.setText(Messages.get("Updating Git submodule " + path.getUnrootedPath()));

        boolean modified = modifiedSubmodules.contains(path);
        // Example: with skipModifiedSubmodules true, a submodule in modifiedSubmodules gets update
        // false even when doInit is true; with skipModifiedSubmodules false every submodule is
        // updated when doInit holds.
        boolean update = doInit && (!skipModifiedSubmodules || !modified);

        logger.debug(" ... checkout=" + update + " (fetch=" + doInit + ";modified=" + modified + ")");

        // The submodule fetch mode follows the flags computed above: always, on or off, as in the
        // example there. The caller's fetchMode is still passed unchanged to the nested
        // performUpdate.
        FetchMode submoduleFetchMode;
        if (doCheckout) {
          submoduleFetchMode = FetchMode.always;
        } else if (doInit) {
          submoduleFetchMode = FetchMode.on;
        } else {
          submoduleFetchMode = FetchMode.off;
        }

        // A null result means the path has no gitlink, or the submodule could not be found and was
        // not initialized; nothing is recursed into or reported then.
        SubmoduleUpdater updater = updateGitSubmodule(
            repository, path, update, recursive, autoInitType,
            submoduleFetchMode, sessions, context,
            new ProgressDisplayAdapter(progressDisplay), remoteListener, depth
        );

        if (updater != null) {
          if (recursive) {
            logger.debug(" ... recurse");

            updater.performUpdate(null, recursive, fetchMode, true, changeListener,
                remoteListener, progressDisplay, progressMonitor);
          }

          // The change is reported at the root of the submodule repository, not at the path inside
          // the parent.
          changeListener.notifyChanged(new DataSourceImpl(updater.repository, RepoPath.ROOT),
              ChangeKind.UPDATED, false);
        }

        logger.debug(" ... submodule  done (" + path + ")");
      }
    }

    if (svnCount > 0) {
      for (RepoPath path : svnSubmodules) {
        if (affectedPaths != null && !affectedPaths.contains(path)) {
          logger.debug("Ignoring " + path);
          continue;
        }

        // The version check is repeated for each SVN submodule; an unsupported Git executable only
        // skips SVN submodules with a warning and leaves the Git results intact.
        if (!SvnRepositoryHolder.isVersionSupported(config.getGitExecutable())) {
          logger.warn(
              "SVN submodule '" + path + "' won't be updated because Git executable is too old.");

          continue;
        }

        logger.debug("Update SVN submodule " + path);

        progressDisplay.setText(
            Messages.get("Updating SVN submodule " + path.getUnrootedPath()));

        ClientConfig submoduleConfig = ClientConfig.create(repository, path);
        // Returns null when the submodule has no scan data, should not be initialized, or was
        // registered without pulling. In those cases the submodule is neither fetched nor
        // reported.
        SubmoduleUpdater updater = initializeSubmodule(
            path, repository, recursive, sessions, context, autoInitType,
            depth
        );

        if (updater != null) {
          boolean modified = modifiedSubmodules.contains(path);
          boolean update = doInit && (!skipModifiedSubmodules || !modified);

          logger.debug(" ... updateSubmodules=" + update);

          // Recursion is forced when the child saw an uninitialized SVN submodule or was just
          // initialized. It is also forced by the submoduleRecurseInUnchangedSvn setting, whose
          // default comes from the hyphenated key and finally from false.
          boolean doRecurse =
              updater.hasUninitialized
                  || Settings.getBoolean("submoduleRecurseInUnchangedSvn",
                  Settings.getBoolean("submodule-recurse-in-unchanged-svn", false));

          logger.debug(" ... recurse=" + doRecurse);

          if (doInit) {
            logger.debug(" ... fetching");

            RepositoryClientEnvironment moduleSessions = sessions.acquire(repository);
            try {
              // The fetch result is ORed in, so a fetch that reports changes enables recursion
              // even when the flags above were false.
              doRecurse |= moduleSessions.getSubmoduleOperations().fetchSubmodule(
                  path, update, doCheckout,
                  remoteListener, new ProgressDisplayAdapter(progressDisplay),
                  progressMonitor
              );
            } finally {
              sessions.release(moduleSessions);
            }

            logger.debug(" ... recurse still=" + doRecurse);

            DetachedFetchTracker tracker =
                context != null ? context.getDetachedFetchTracker() : null;
            // Only updaters whose SVN repository lacked an origin remote, or that were just
            // initialized, schedule a continued clone, and only when the context provides a
            // tracker.
            if (tracker != null && updater.needsClone) {
              logger.debug(" ... continuing clone");

              tracker.scheduleClone(submoduleConfig, path);
            }
          }

          if (recursive) {
            logger.debug(" ... recursive");
            // Recursion is skipped only when all three hold: nothing forced it, modified
            // submodules are being skipped, and the child has modified submodules of its own. The
            // user is told via the remote listener.
            if (!doRecurse && skipModifiedSubmodules
                && updater.modifiedSubmodules.size() > 0) {
              logger.debug(" ... but not recurse");

              remoteListener.info(
                  "Not recursing into " + PathFormatter.format(path)
                      + " because it has modified submodules.");
            } else {
              updater.performUpdate(null, recursive, fetchMode, true, changeListener,
                  remoteListener, progressDisplay, progressMonitor);
            }
          }

          changeListener.notifyChanged(new DataSourceImpl(repository, path),
              ChangeKind.UPDATED, false);

          logger.debug(" ... submodule done (" + path + ")");
        }
      }
    }

    logger.debug(" ... done");

    // Clears the progress text at the end of a full pass; the early return for no submodules
    // leaves the text as it was.
    progressDisplay.setText(null);
  }

  /**
   * Matching is exact and case-sensitive; null or any unknown value yields completelyWithTags.
   */
  private static AutoInitType parseAutoInitType(@Nullable String string) {
    if (AutoInitType.completely.value.equals(string)) {
      return AutoInitType.completely;
    } else if (AutoInitType.snapshot.value.equals(string)) {
      return AutoInitType.snapshot;
    } else if (AutoInitType.completelyWithTags.value.equals(string)) {
      return AutoInitType.completelyWithTags;
    } else {
      logger.warn("Don't know auto-init type '" + string + "'");
      return AutoInitType.completelyWithTags;
    }
  }

  private static boolean isSvnRepositoryValid(RootedRepository repository, ClientProvider sessions)
      throws OperationFailedException {
    RepositoryClientEnvironment env = sessions.acquire(repository);
    try {
      // The SVN side counts as valid only when it has an origin remote. Callers invert this into
      // needsClone.
      return env.getSvnRepository().hasRemote(RemoteName.ORIGIN);
    } catch (CommitWalkException e) {
      throw ErrorTranslator.translate(e);
    } finally {
      sessions.release(env);
    }
  }

  /**
   * Scans only when isBare() reports true; otherwise the updater has an empty modified set and
   * hasUninitialized false, and only needsClone is computed.
   */
  private static SubmoduleUpdater createInternal(RootedRepository repository, boolean recursive,
      AutoInitType autoInitType, ClientProvider sessions, RepoContext context, int depth)
      throws OperationFailedException {
    RepositoryClientEnvironment env = sessions.acquire(repository);
    try {
      Set<RepoPath> modifiedSubmodules = new HashSet<>();
      boolean hasUninitialized = false;
      boolean needsClone;

      if (env.isBare()) {
        SubmoduleContext context1 = SubmoduleContext.fromRepository(env.getRepositoryHandle());
        SubmoduleConfig submoduleConfig =
            SubmoduleConfig.load(context1, env.getConfig().getPool());
        for (SubmoduleInfo track : (Collection<SubmoduleInfo>) submoduleConfig.getEntries()) {
          RepoPath path = track.getPath();
          // A Git submodule counts as modified unless its modified state is explicitly false, so
          // an unknown (null) state is also treated as modified.
          if (!Boolean.FALSE.equals(track.getModified())) {
            modifiedSubmodules.add(path);
          }
        }

        SubmoduleScanner scanner = SubmoduleScanner.scan(context1, true, env.getConnection());
        for (NamedRef summary : (Collection<NamedRef>) scanner.getSummaries()) {
          RepoPath path = summary.getPath();
          // Symbolic SVN entries are treated as modified. For the others, only the not-initialized
          // state matters here. Assertions.check requires head information for each non-symbolic
          // entry.
          if (summary.isSymbolic()) {
            modifiedSubmodules.add(path);
          } else {
            SubmoduleHeadInfo status = Assertions.check(scanner.getHeadInfo(path));
            if (status.getState() == SubmoduleState.NOT_INITIALIZED) {
              hasUninitialized = true;
            }
          }
        }

        GitConfig submoduleGitConfig =
            GitConfig.open(repository.getPath(), env.getGitExecutableHolder().getConfig());
        // Dropping the context disables later initialization of new submodules:
        // initializeSubmodule and updateGitSubmodule both return null for uninitialized submodules
        // when the context is null.
        if (!submoduleGitConfig.getBoolean(ConfigKey.UPDATE_WITH_SVN) && !recursive) {
          context = null;
        }
      }

      // Acquires a second environment for the same repository while the first is still held; both
      // are released in their own finally blocks.
      needsClone = !isSvnRepositoryValid(repository, sessions);

      return new SubmoduleUpdater(modifiedSubmodules, repository, hasUninitialized,
          needsClone, recursive, autoInitType, sessions, context, depth);
    } finally {
      sessions.release(env);
    }
  }

  @Nullable
  private static SubmoduleUpdater initializeSubmodule(RepoPath path, RootedRepository repository,
      boolean recursive, @NotNull ClientProvider sessions, @Nullable RepoContext context,
      AutoInitType autoInitType, int depth) throws OperationFailedException {
    logger.debug(" ... checking");

    SubmoduleScanner scanner;
    RepositoryClientEnvironment env = sessions.acquire(repository);
    LogRange range;
    SubmoduleHeadInfo status;
    boolean isRepositoryValid;
    try {
      SubmoduleContext submoduleContext = SubmoduleContext.fromRepository(env.getRepositoryHandle());
      scanner = SubmoduleScanner.scan(submoduleContext, true, env.getConnection());
      // Range and head information are read while the environment is held; either may be null for
      // a path without usable SVN data.
      range = scanner.getRevision(path);
      status = scanner.getHeadInfo(path);
      isRepositoryValid = isSvnRepositoryValid(repository, sessions);
    } finally {
      sessions.release(env);
    }

    if (status == null || range == null) {
      logger.debug(" ... status == null || url == null");
      return null;
    }

    ClientConfig submoduleConfig = ClientConfig.create(repository, path);
    SubmoduleState state = status.getState();

    // A URL mismatch is synced first. The state is still URL_MISMATCH rather than NOT_INITIALIZED,
    // so the submodule then takes the already-initialized route below.
    if (state == SubmoduleState.URL_MISMATCH) {
      final RepositoryClientEnvironment clientEnvironment = sessions.acquire(repository);
      try {
        clientEnvironment.getGitCommands().syncSubmodule(path, CommandListener.DEFAULT);
      } catch (OperationFailedException e) {
        throw new OperationFailedException(e);
      } finally {
        sessions.release(clientEnvironment);
      }
    }

    boolean uninitialized = state == SubmoduleState.NOT_INITIALIZED;
    if (!uninitialized) {
      logger.debug(" ... initialized already");
      // For an initialized submodule the child updater is built on the submodule's own
      // configuration, one level deeper.
      return createInternal(submoduleConfig, recursive, autoInitType, sessions, context, depth + 1);
    }

    // A null context means new submodules must not be initialized here, so the caller neither
    // fetches nor recurses.
    if (context == null) {
      logger.debug(" ... should not be initialized");
      return null;
    }

    logger.debug(" ... initializing");

    DataSourceImpl location = new DataSourceImpl(repository, path);
    SubmoduleLayout repositoryLayout;
    boolean snapshot;
    boolean pull;

    // A non-null autoInitType takes the layout without user interaction; a null one shows a clone
    // page, where cancelling returns null.
    if (autoInitType != null) {
      logger.info(
          "Auto-initializing submodule '" + submoduleConfig + "' in " + autoInitType
              + "-mode for "
              + range + ".");

      ControlPair layoutsAtPath = resolveSubmoduleLayout(
          location, range, sessions.getEnvironment(), context.getDialogParent()
      );
      if (layoutsAtPath == null) {
        logger.warn("Could not determine layout for " + submoduleConfig);
        return null;
      }

      ControlPair layouts = (ControlPair) layoutsAtPath.first;
      SubmoduleLayout layout = (SubmoduleLayout) layouts.first;
      SubmoduleLayout tagsLayout = (SubmoduleLayout) layouts.second;

      // Snapshot mode registers a snapshot of the layout at the path. Complete mode uses the same
      // layout without snapshot. completelyWithTags prefers the second layout and falls back to
      // the first when the second is null, as it is for file externals without a primary range.
      if (autoInitType == AutoInitType.snapshot) {
        snapshot = true;
        repositoryLayout = layout;
      } else if (autoInitType == AutoInitType.completely) {
        snapshot = false;
        repositoryLayout = layout;
      } else {
        Assertions.check(autoInitType == AutoInitType.completelyWithTags);
        snapshot = false;
        repositoryLayout = tagsLayout != null ? tagsLayout : layout;
      }

      // Automatic initialization always pulls; on the interactive route, pulling follows the tags
      // choice on the page.
      pull = true;
    } else {
      SubmoduleClonePage page = (SubmoduleClonePage) new ClonePageRequest(location,
          isRepositoryValid, range, sessions, context).run();
      if (page == null) {
        logger.debug(" ... cancelled");
        return null;
      }

      repositoryLayout = page.getSelectedRepository();
      snapshot = page.isSnapshotSelected();
      pull = page.isTagsSelected();
    }

    RepositoryClientEnvironment clientEnvironment = sessions.acquire(repository);
    try {
      // Registration happens before the pull decision, so a submodule may be registered even when
      // no updater is returned.
      clientEnvironment.getSubmoduleOperations().registerSubmodule(path,
          repositoryLayout, snapshot);
    } catch (OperationFailedException e) {
      throw new OperationFailedException(e);
    } finally {
      sessions.release(clientEnvironment);
    }

    // Without pulling there is nothing to fetch or recurse into, so null tells performUpdate to
    // skip the submodule.
    if (!pull) {
      logger.debug(" ... should not pull");
      return null;
    }

    logger.debug(" ... yes");

    // A freshly registered submodule has no modified submodules. It is marked uninitialized, so
    // the caller recurses, and as needing a clone, so a tracker can continue the clone.
    return new SubmoduleUpdater(Collections.emptySet(), submoduleConfig, true, true,
        recursive, autoInitType, sessions, context, depth + 1);
  }

  private static LogRange childLocation(LogRange location, RepoPath path) throws OperationFailedException {
    try {
      // Joins the submodule path to the SVN path of the location, keeping the same revision range;
      // a path that cannot be resolved is wrapped as OperationFailedException.
      return LogRange.of(location.getSvnPath().resolve(path.getPath(), false), location.getRange());
    } catch (BindingFormatException e) {
      throw new OperationFailedException(e);
    }
  }

  private static @Nullable SubmoduleUpdater updateGitSubmodule(RootedRepository repository, RepoPath path,
      boolean checkout, boolean recursive, AutoInitType autoInitType, FetchMode fetchType,
      @NotNull ClientProvider sessions, @Nullable RepoContext context, @NotNull ProgressDisplay commandListener,
      CommandListener remoteListener, int depth) throws OperationFailedException {
    logger.debug("Update Git submodule " + path + " (checkout=" + checkout + ";fetchType=" + fetchType + ")");

    CommitId expectedHead;
    RepositoryClientEnvironment parentEnv = sessions.acquire(repository);
    try {
      // Without a gitlink at the path, there is no recorded commit to move to, so no updater is
      // created.
      expectedHead = parentEnv.getRepositoryHandle().resolveGitlink(path);
      if (expectedHead == null) {
        logger.debug(" ... invalid");
        return null;
      }
    } finally {
      sessions.release(parentEnv);
    }

    ClientConfig submoduleClientConfig = ClientConfig.create(repository, path);
    // The child updater is created before the submodule is checked, so it reflects the submodule's
    // state before any fetch or checkout done here.
    SubmoduleUpdater updater = createInternal(
        submoduleClientConfig, recursive, autoInitType, sessions, context, depth + 1
    );

    RepositoryClientEnvironment env = sessions.acquire(submoduleClientConfig);
    try {
      if (env.isBare()) {
        // The branch state is captured before fetching and checkout, so fastForward can later
        // confirm the branch has not moved in between.
        TargetSet targetBranches = getBranchState(env);
        LocalGitRepository git = env.getRepositoryHandle();
        CommitId actualHead = git.resolveHead();

        if (actualHead != null) {
          for (ExcludedRef remote : (Collection<ExcludedRef>) RepositoryConfig.loadFromRepository(git, env.getConnection()).getRemotes()) {
            GitConfig gitConfig = GitConfig.open(env.getRepositoryPath(), env.getGitExecutableHolder()
                .getConfig());

            // Example: fetchType on with the expected commit already present does not fetch and
            // only refreshes files from the remote. fetchType always fetches every remote, and off
            // never does.
            if (fetchType != FetchMode.off && (fetchType == FetchMode.always || !git.containsCommit(expectedHead))) {
              logger.debug(" ... fetching");
              env.newFetchCommand().fetchRemote(
                  remote, null, gitConfig.getBoolean(ConfigKey.FETCH_SUBMODULES), false,
                  false, 0, remoteListener, commandListener);
            } else {
              DiffUtils.updateFiles(remote, env, remoteListener);
            }

            DiffUtils.updateFiles(remote, env);
            RemoteRefSync.sync(
                remote, submoduleClientConfig, OperationChangeListener.NONE, env,
                remoteListener);
          }

          // The submodule moves only when its HEAD differs from the gitlink commit and that commit
          // is available after fetching. Checkout takes precedence; git submodule update runs only
          // when checkout is off and the class-level property enables it.
          if (!Objects.equals(expectedHead, actualHead) && git.containsCommit(expectedHead)) {
            if (checkout) {
              logger.debug(" ... checkout");
              env.newCheckoutCommand().checkout(
                  new CommitIdView(expectedHead), null,
                  false, true, false, remoteListener, commandListener);

              logger.debug(" ... fast-forward-merging");

              // Fast-forwarding after checkout keeps the local branch in line with the new commit.
              // It does so only when getBranchState found a branch tracking a branch at the old
              // HEAD.
              fastForward(targetBranches, env, commandListener, remoteListener);
            } else if (useGitSubmoduleUpdate) {
              logger.debug(" ... using git-submodule-update");

              RepositoryClientEnvironment updateEnv = sessions.acquire(repository);
              try {
                updateEnv.getSubmoduleUpdate().updateWithOptions(path, false, false,
                    remoteListener);
              } finally {
                sessions.release(updateEnv);
              }
            }
          } else {
            logger.debug(" ... heads are equal or not present (expected=" +
                expectedHead + ";actual=" + actualHead + ")");
          }
          // Once the submodule has a HEAD, the updater is returned whether or not anything
          // changed, so the caller still recurses and reports.
          return updater;
        } else {
          logger.debug(" ... actual head is null");
        }
      } else {
        logger.debug(" ... repository is not valid");
      }
    } finally {
      sessions.release(env);
    }

    // Example: with a context at depth 0 initialization always proceeds; at depth 1 or more it
    // proceeds only while the initializeRecursively property is true. A null context never
    // initializes.
    if (context == null || depth >= 1 && !initializeRecursively.getValue()) {
      logger.debug(" ... not initializing");
      return null;
    }

    logger.debug(" ... performing the update");

    env = sessions.acquire(repository);
    try {
      SubmoduleUpdateCommand update = env.getSubmoduleUpdate();
      // Initialization runs in the parent's environment, addressed by the submodule path.
      update.initialize(path, true);

      boolean fetch = fetchType != FetchMode.off;
      // With fetching off, a plain update is used; otherwise the update runs with its fetch option
      // set.
      if (!fetch) {
        update.update(path, remoteListener);
      } else {
        update.updateWithOptions(path, true, fetch, remoteListener);
      }
    } finally {
      sessions.release(env);
    }

    env = sessions.acquire(submoduleClientConfig);
    try {
      // Branch refresh runs in the submodule's own environment and only if isBare() now reports
      // true for it.
      if (env.isBare()) {
        BranchRefresher.refresh(env, remoteListener);
      }
    } finally {
      sessions.release(env);
    }

    return updater;
  }

  /**
   * Returns null unless HEAD is on a branch that has a configuration entry naming a tracked
   * branch. The tracked branch must also resolve to the same commit as HEAD, so fastForward only
   * acts on a branch that has not diverged.
   */
  private static @Nullable TargetSet getBranchState(@NotNull RepositoryClientEnvironment submoduleEnv)
      throws OperationFailedException {
    LocalGitRepository git = submoduleEnv.getRepositoryHandle();
    GitRef currentBranch = git.getCurrentBranch();
    if (currentBranch == null) {
      logger.debug(" ... currentBranch is null");
      return null;
    }

    RefInfo branchEntry =
        RepositoryConfig.loadFromRepository(submoduleEnv.getRepositoryHandle(),
            submoduleEnv.getConnection()).findEntry(currentBranch);
    if (branchEntry == null) {
      logger.debug(" ... branchEntry is null");
      return null;
    }

    GitRef trackedBranch = branchEntry.getSymbolicRef();
    if (trackedBranch == null) {
      logger.debug(" ... trackedBranch is null");
      return null;
    }

    CommitId trackedCommit = git.resolveRevision(trackedBranch);
    CommitId headCommit = git.requireHead();
    // Example: current branch at commit A tracking a branch also at A yields the triple; if the
    // tracked branch is at C, null is returned and no fast-forward happens.
    if (!trackedCommit.equals(headCommit)) {
      logger.debug(" ... currentBranch diverged from trackedBranch (trackedBranchId="
          + trackedCommit + ";headCommit=" + headCommit + ")");
      return null;
    }

    logger.debug(" ... yes");

    return new TargetSet(currentBranch, trackedBranch, headCommit);
  }

  /**
   * Expects the triple from getBranchState (current branch, tracked branch, previous HEAD) and
   * returns quietly on null or when either branch moved. Example: main at A tracks a branch moved
   * by the fetch to B, and B was checked out. Main is still at A and the tracked branch equals
   * HEAD, so main is advanced to B.
   */
  private static void fastForward(@Nullable TargetSet target, RepositoryClientEnvironment submoduleEnv,
      ProgressDisplay commitOptions, @NotNull CommandListener commandListener) throws OperationFailedException {
    if (target == null) {
      return;
    }
    GitRef currentBranch = (GitRef) target.first;
    GitRef trackedBranch = (GitRef) target.second;
    final LocalGitRepository git = submoduleEnv.getRepositoryHandle();
    final CommitId actualHead = git.requireHead();
    final CommitId expectedHead = (CommitId) target.third;

    CommitId trackedBranchCommit = git.resolveCommit(trackedBranch);
    // Guards against the local branch having been changed meanwhile; only a branch still at the
    // recorded commit is advanced.
    if (!Objects.equals(expectedHead, git.resolveRevision(currentBranch))) {
      logger.debug(" ... current branch has changed");
      return;
    }

    // The tracked branch must point to the commit now checked out; otherwise moving the branch to
    // HEAD would not follow its upstream.
    if (!Objects.equals(trackedBranchCommit, actualHead)) {
      logger.debug(" ... tracked branch not identical with HEAD");
      return;
    }

    MessageTemplate.applyTo(submoduleEnv.getRepositoryHandle());
    // If the branch is still checked out, a fast-forward merge suffices. Otherwise the branch ref
    // is set to the current HEAD first and then checked out.
    if (Objects.equals(currentBranch, git.getCurrentBranch())) {
      submoduleEnv.newMergeCommand().fastForward(
          trackedBranch, commandListener
      );
    } else {
      submoduleEnv.newRefUpdateCommand().updateRef(currentBranch, actualHead, null, commandListener);
      submoduleEnv.newCheckoutCommand().checkout(currentBranch, null,
          false, false, false, commandListener, commitOptions);
    }
  }

  /**
   * Paths of submodules that createInternal judged modified, or an empty set for a freshly
   * registered submodule; performUpdate skips these when asked to skip modified submodules.
   */
  private final Set<RepoPath> modifiedSubmodules;
  /**
   * Whether the repository has an uninitialized SVN submodule or has just been initialized;
   * if set, the update recurses into it even if it has modified submodules.
   */
  private final boolean hasUninitialized;
  /**
   * True when the SVN side lacks an origin remote, or after a fresh registration; performUpdate
   * then asks the detached fetch tracker to continue the clone.
   */
  private final boolean needsClone;
  private final boolean recursive;
  private final AutoInitType autoInitType;
  private final RootedRepository repository;
  private final ClientProvider sessions;
  /**
   * Null disables initialization of uninitialized submodules for this updater and for the child
   * updaters it creates.
   */
  private final RepoContext context;
  /**
   * Nesting level below the top-level repository; child updaters get this value plus one, and
   * levels from 1 upward initialize Git submodules only while initializeRecursively is true.
   */
  private final int depth;
}
