/*
 * Refreshes the stored working-tree model of a repository and its submodules, then pushes the
 * result up to parent repositories. refresh rescans the working tree through scanModel when the
 * stored working-tree stamp is older than the request. scanModel feeds scan output into a
 * ProgressTracker and then either builds a new model or extends the current one from it. refresh
 * then rescans matching submodules with scanRepoTree, which follows nested submodules through a
 * queue, and calls updateParents to carry dirtiness and root changes up the chain. Each step
 * writes through the ModelStore, and a final detailed update ends the refresh unless it was
 * cancelled.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogModelRefresher {
  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.model");

  /**
   * Optional debug pauses read from Settings; pauseForDebug sleeps only for a positive value, so
   * zero turns a pause off.
   */
  private static final int delayRepoBefore = Settings.getInt("debug.log.model.refresh.delay.repo.before", 0, 10000, 0);
  private static final int delayRepoAfter = Settings.getInt("debug.log.model.refresh.delay.repo.after", 0, 10000, 0);
  private static final int delaySubmoduleInit = Settings.getInt("debug.log.model.refresh.delay.submodule.init", 0, 10000, 0);
  private static final int delaySubmoduleScan = Settings.getInt("debug.log.model.refresh.delay.submodule.scan", 0, 10000, 0);

  private static final int delayFinishBefore = Settings.getInt("debug.log.model.refresh.delay.finish.before", 0, 10000, 0);

  /**
   * Holds the scanned FileNode from scanModel and each RootedRepository from scanRepoTree whose
   * scan result reported changes; callers see it read-only through getChangedRepos.
   */
  private final Set changedRepos = new HashSet();

  private final WorkingTreeCacheMode repoConfig;
  @NotNull
  private final ScanSettings scanSettings;
  private final ParentRepo parentRepo;
  private final DirectoryProvider directoryProvider;
  private final EnvironmentAdapter fileStatusCache;
  private final CgGitExecutable gitExecutable;

  /**
   * Forwarded unchanged to ScanUtils.scan.
   */
  private final boolean scanAll;
  /**
   * Used as the working-tree stamp of every model this instance builds, and as the index stamp in
   * some builds too.
   */
  private final Generation currentStamp;

  public LogModelRefresher(@NotNull WorkingTreeCacheMode repoConfig,
                           @NotNull ScanSettings scanSettings,
                           @NotNull DirectoryProvider directoryProvider,
                           @NotNull EnvironmentAdapter fileStatusCache,
                           @NotNull CgGitExecutable gitExecutable,
                           boolean scanAll,
                           @NotNull Generation currentStamp,
                           @Nullable ParentRepo parentRepo) {
    this.repoConfig = repoConfig;
    this.scanSettings = scanSettings;
    this.directoryProvider = directoryProvider;
    this.fileStatusCache = fileStatusCache;
    this.gitExecutable = gitExecutable;
    this.scanAll = scanAll;
    this.currentStamp = currentStamp;

    this.parentRepo = parentRepo;
  }

  @NotNull
  public Set getChangedRepos() {
    // The wrapper is a view of the live set, so later additions show through it.
    return Collections.unmodifiableSet(changedRepos);
  }

  @NotNull
  public WorkingTreeModel scanModel(@NotNull final WorkingTreeLocation repoInfo,
                                    @NotNull final FileNode root,
                                    @Nullable final IndexState indexState,
                                    @NotNull final Collection paths,
                                    @NotNull final WorkingTreeModel model,
                                    @NotNull final LocalGitRepository repo,
                                    @NotNull final ProgressMonitor monitor) throws OperationFailedException {
    final PathSpec spec = PathSpec.of(paths);
    LOG.debugLazy(() -> "Scanning " + repoInfo + ": " + spec);

    // The model passed in must belong to the same repository and root, because it is reused or
    // extended below.
    Assertions.check(model.getRepoInfo().equals(repoInfo));
    Assertions.check(Objects.equals(model.getRootPath(), root.getPath()));

    // With an empty repository or no index, an empty model with no snapshot is built, stamped with
    // currentStamp for both statuses.
    if (repo.isEmptyRepo() || indexState == null) {
      final WorkingTreeModelBuilder builder = WorkingTreeModelBuilder.create(
          new FileTreeRoot(root),
          repoConfig, repoInfo, null, false, null);

      return builder.build(currentStamp, currentStamp);
    }

    // Read before scanning so that existing submodule statuses can be copied into the new model
    // further down.
    final Map<RepoPath, SubmoduleStatus> submodules = model.getSubmodules();

    final long t0 = Clock.now();

    final ConfigOptions configOptions = new ConfigOptions(true, scanSettings.isRefreshInspectEolsEnabled());
    // A recursive change at the root means the whole tree is rescanned and the model is built from
    // scratch rather than patched.
    final boolean rootScan = spec.modeOf(RepoPath.ROOT) == ChangeKind.RECURSIVE;

    if (rootScan) {
      ScanResult.prepare(repo, gitExecutable);
    }
    // pair.first is the ScanResult and pair.second the PathSpec of changes it found, both cast
    // below.
    final ControlPair pair =
        ScanUtils.scan(repo, indexState, spec, new ScanListener(repo, gitExecutable, configOptions),
            model.getOptions(), scanAll
        );

    ScanResult result = (ScanResult) pair.first;
    PathSpec changes = (PathSpec) pair.second;

    // No changes, or only a self change of the root, keep the existing model as it is; only its
    // root node is replaced by the freshly scanned one.
    if (changes.isEmpty() || changes.size() == 1 &&
        changes.getChanges().get(0).equals(new PathChange(RepoPath.ROOT, ChangeKind.SELF))) {
      model.getRoot().setRoot(root);
      return model;
    }

    // On partial scans the visitor records every path it reports here; root scans pass null, which
    // makes the visitor skip that bookkeeping.
    final Set<RepoPath> addedPaths = rootScan ? null : new HashSet();

    // Root scans start from a new tree with no source model; partial scans build on the current
    // model's tree and entries.
    final FileTreeRoot treeRoot = rootScan ? new FileTreeRoot(root) : model.getRoot();
    final WorkingTreeModel srcModel = rootScan ? null : model;
    final WorkingTreeModelBuilder modelBuilder =
        WorkingTreeModelBuilder.create(treeRoot, repoConfig, repoInfo, indexState.getSnapshot(), result.isSubmoduleScan(), srcModel);
    final ProgressTracker progress = modelBuilder.getProgressTracker();
    progress.setRoot(RepoPath.ROOT);

    final ModelScanVisitor visitor = new ModelScanVisitor(this, addedPaths, treeRoot, progress, monitor);
    final Walker walker = new Walker(result, visitor);

    // The walk drives the visitor, which fills progress with file, directory and submodule
    // entries.
    Walker.walk(walker, changes, result.getPaths());

    // Entries are merged through WorkingTreeEntry::merge; the second predicate rejects no entry.
    final WorkingTreeRenameDetector detector = new WorkingTreeRenameDetector(WorkingTreeEntry::merge, entry -> false);

    final ParentFilter filter = ScanUtils.createFilter(result, walker, changes, RepoPath.ROOT, entry -> false);
    // Rename detection runs only after the tracker is filled, so it sees every reported entry;
    // addedPaths is null on root scans.
    progress.visit(RepoPath.ROOT, filter, detector);
    detector.detectRenames(RepoPath.ROOT, progress, renameSettings(scanSettings), repo, result, parentRepo, addedPaths, changes);

    collectPaths(progress, treeRoot);

    final Set visiblePaths = new HashSet();
    // Pre-order visits each directory before its contents, so each directory reaches the builder
    // ahead of its entries.
    progress.traverse(RepoPath.ROOT, TraversalOrder.preOrder,
        (scanEntry, directory, subModule, entries, dirsInDir, filesInDir) -> {
          modelBuilder.addDirectory(Assertions.notNull((DirectoryEntry) directory));

          for (WorkingTreeEntry entry : (List<WorkingTreeEntry>) entries) {
            modelBuilder.addEntry(entry);

            final RepoPath orgPath = entry.getOrigPath();
            // This is a reference comparison: when the original path is a different object, that
            // original path is kept in visiblePaths so a submodule there is still carried over
            // below.
            if (entry.getPath() != orgPath) {
              visiblePaths.add(orgPath);
            }
          }

          return VisitResult.continu;
        });

    // Partial scans keep those old submodules that still have an entry or a visible original path,
    // and inherit the old detailed flag.
    if (!rootScan) {
      for (final RepoPath path : (Set<RepoPath>) Assertions.notNull(model).getSubmodulePaths()) {
        if (progress.findEntry(path) != null || visiblePaths.contains(path)) {
          modelBuilder.putSubmodule(path, Assertions.notNull(model).getSubmodule(path));
        }
      }
      modelBuilder.setDetailed(Assertions.notNull(model).isDetailed());
    }

    // Submodules reported by this scan take their previous status from the map read before
    // scanning; a path absent from that map gets null.
    for (final RepoPath path : result.getPaths()) {
      if (progress.findEntry(path) != null || visiblePaths.contains(path)) {
        modelBuilder.putSubmodule(path, submodules.get(path));
      }
    }

    // A full rescan is marked detailed only when the builder holds no submodules.
    if (rootScan) {
      modelBuilder.setDetailed(!modelBuilder.hasSubmodules());
    }

    // The index stamp carries over from the old model, while the working-tree stamp moves to
    // currentStamp.
    final Generation indexStatus = model.getIndexStatus();
    treeRoot.setRoot(root);
    final WorkingTreeModel newModel = modelBuilder.build(currentStamp, indexStatus);

    final long t1 = Clock.now();
    ScanUtils.LOG.info("Log working tree model for " + root.getPath() + " built in " + (t1 - t0) +
        "ms (" + WorkingTreeModel.describe(newModel) + ", " + (Settings.isDebug() ? paths : paths.size()) + " scan ranges)");

    // Only the root node is recorded, not the individual changed paths.
    if (result.hasChanges()) {
      changedRepos.add(root);
    }

    return newModel;
  }

  public WorkingTreeModel refresh(@NotNull final Path path,
                                  @NotNull final RootScanner file,
                                  @NotNull final WorkingTreeLocation repoInfo,
                                  @NotNull final Generation requestStamp,
                                  @NotNull final Collection paths,
                                  @NotNull final ProgressMonitor monitor,
                                  @NotNull final ModelStore store
  ) throws OperationFailedException {

    // The store must already hold a model for repoInfo.
    WorkingTreeModel oldModel = Assertions.notNull(store.getModel(repoInfo));
    WorkingTreeModel newModel;
    FileNode root;
    // A rescan happens only when Generation.compare puts the stored working-tree stamp below the
    // requested one.
    final boolean needStatus = (Generation.compare(oldModel.getWtStatus(), requestStamp) < 0);

    if (needStatus) {
      final LocalGitRepository repo = directoryProvider.open(path);
      // The repository handle is released through deregister even when scanning throws.
      try {
        repo.checkValid();

        pauseForDebug(delayRepoBefore, "Refresh delay before scan!");
        root = file.scanRoot(path, repo);

        newModel = scanModel(repoInfo, root, repo.getIndexState(), paths, oldModel, repo, monitor);

        pauseForDebug(delayRepoAfter, "Refresh delay after scan!");
        // updateModel's return value replaces oldModel and is passed as the current model in every
        // later update.
        oldModel = store.updateModel(repoInfo, oldModel, newModel, repo, root, false);
      } finally {
        repo.deregister();
      }
    } else {
      newModel = oldModel;
      // Up to date: the stored model and its root node are reused without opening the repository.
      root = oldModel.getRoot().getRoot();
    }

    boolean cancelled = false;
    pauseForDebug(delaySubmoduleInit, "Refresh delay before submodule init!");
    try {
      // Captured once; every rebuild in this block reuses it as the index stamp.
      final Generation indexStatus = oldModel.getIndexStatus();
      if (ScanUtils.submoduleFlag.isSet()) {
        // Submodules are refreshed only when the stored index stamp is also older than the
        // request.
        if (Generation.compare(oldModel.getIndexStatus(), requestStamp) < 0) {
          final PathMatcher pathMatcher = new PathMatcher(paths, true);
          // Sorting case-sensitively fixes the order of rescans; a submodule qualifies when the
          // matcher matches it or isParentOf holds for it.
          for (final RepoPath path2 : (Iterable<RepoPath>) CollectionUtils.sortedBy(newModel.getSubmodulePaths(), PathOrder.CASE_SENSITIVE)) {
            if (pathMatcher.matches(path2, false) || pathMatcher.isParentOf(path2)) {
              final WorkingTreeModelBuilder builder = WorkingTreeModelBuilder.fromModel(newModel);
              try {
                final Path submodulePath = root.resolve(path2);
                LOG.debug("Refreshing submodule " + submodulePath);

                pauseForDebug(delaySubmoduleScan, "Refresh delay before submodule scan!");

                // scanRepoTree throws GitException when the monitor is cancelled.
                final SubmoduleStatus state = scanRepoTree(new ClientConfig(submodulePath), monitor);
                LOG.debug("  ... state: " + state);

                builder.putSubmodule(path2, state);
              } catch (GitException canceled) {
                LOG.info("Refreshing " + root.getPath() + " cancelled.");
                cancelled = true;
                return newModel;
              } catch (OperationFailedException t1) {
                // A failed submodule gets a null status and the loop moves on to the next one.
                builder.putSubmodule(path2, null);
                LOG.warn(t1.getMessage());
              }

              // Each submodule result is built and stored at once, so the store shows progress one
              // submodule at a time.
              newModel = builder.build(currentStamp, indexStatus);
              oldModel = store.updateModel(repoInfo, oldModel, newModel, null, null, false);
            }
          }
        }
      } else {
        // With the submodule flag off, the status of every submodule is cleared to null.
        final WorkingTreeModelBuilder builder = WorkingTreeModelBuilder.fromModel(newModel);
        for (final RepoPath path2 : (Set<RepoPath>) newModel.getSubmodulePaths()) {
          builder.putSubmodule(path2, null);
        }
        newModel = builder.build(currentStamp, indexStatus);
        oldModel = store.updateModel(repoInfo, oldModel, newModel, null, null, false);
      }

      // Parents are told whether this model has modifications and are given its current root node.
      updateParents(repoInfo, store, WorkingTreeModel.hasModifications(newModel), root, directoryProvider, monitor);
    } finally {
      // Skipped after a cancel; otherwise it also runs when an exception leaves the try, marking
      // the model detailed and storing it with detailed set to true.
      if (!cancelled) {
        pauseForDebug(delayFinishBefore, "Refresh delay before final update!");
        if (!newModel.isDetailed()) {
          final WorkingTreeModelBuilder builder = WorkingTreeModelBuilder.fromModel(newModel);
          builder.setDetailed(true);
          // Rebuilding to set the detailed flag stamps both statuses with currentStamp.
          newModel = builder.build(currentStamp, currentStamp);
        }
        store.updateModel(repoInfo, oldModel, newModel, null, null, true);
      }
    }
    return newModel;
  }

  /**
   * Scans repo, then its nested submodules in the order they are queued, until one shows a change;
   * the returned status always carries repo's own root node and says whether any scanned tree was
   * dirty.
   */
  private SubmoduleStatus scanRepoTree(@NotNull RootedRepository repo, @NotNull ProgressMonitor monitor) throws OperationFailedException {
    final List pending = new ArrayList();
    pending.add(repo);

    FileNode root = null;
    while (!pending.isEmpty()) {
      // Checked before each repository, so a cancel surfaces as GitException, which refresh treats
      // as cancellation.
      if (monitor.isCancelled()) {
        throw new GitException();
      }

      final RootedRepository current = (RootedRepository) pending.remove(0);

      LocalGitRepository repository = directoryProvider.open(current.getPath());
      try {
        repository.checkValid();

        // Identity check: only the first repository taken from the queue is repo, so root is set
        // on the first pass before any return.
        if (current == repo) {
          // Top level repository, gather details.
          root = FileNode.create(current.getPath(), repository, repository.getIndexState(), fileStatusCache, gitExecutable.getPath());
        }

        // Scan the whole working tree.
        final PathSpec pathSpec = PathSpec.of(RepoPath.ROOT, ChangeKind.RECURSIVE);

        final ConfigOptions options = ConfigOptions.DEFAULT;
        ScanResult.prepare(repository, gitExecutable);
        final ScanResult result = ScanResult.create(pathSpec, new ScanListener(repository, gitExecutable, options));

        // Set by the visitor for statuses ScanFilters matches; it can differ from
        // result.hasChanges(), which feeds only changedRepos.
        final BooleanFlag hasChanges = new BooleanFlag();
        final SubmoduleScanVisitor submoduleScanVisitor = new SubmoduleScanVisitor(this, hasChanges, current, pending, monitor);
        result.scan(result.getTreeId(), submoduleScanVisitor);

        if (result.hasChanges()) {
          changedRepos.add(current);
        }

        // The first dirty repository ends the scan, so submodules still queued are never opened;
        // if repo itself is dirty, its queued submodules are skipped.
        if (hasChanges.isSet()) {
          return new SubmoduleStatus(Assertions.notNull(root), true);
        }
      } finally {
        repository.deregister();
      }
    }

    // The queue drained with no dirty repository, so the status is clean.
    return new SubmoduleStatus(Assertions.notNull(root), false);
  }

  private void updateParents(@NotNull final WorkingTreeLocation repoInfo,
                             @NotNull final ModelStore store,
                             boolean dirty,
                             @Nullable final FileNode root,
                             @NotNull final DirectoryProvider provider,
                             @NotNull ProgressMonitor monitor
  ) throws OperationFailedException {
    // Walks up from repoInfo: first is the child, second the parent being updated.
    WorkingTreeLocation first = repoInfo;
    WorkingTreeLocation second = first.getParent();

    FileNode root2 = root;

    while (second != null) {
      final WorkingTreeModel secondModel = store.getModel(second);
      // The walk stops at the first ancestor with no stored model, with no module path to the
      // child, or with no status for that module.
      if (secondModel == null) {
        return;
      }

      final RepoPath modulePath = first.getRepo().relativize(second.getRepo());
      if (modulePath == null) {
        LOG.warn(first + " is no submodule of " + second + " (repoLocation=" + second + ")");
        return;
      }

      final SubmoduleStatus submoduleStatus = secondModel.getSubmodule(modulePath);
      if (submoduleStatus == null) {
        LOG.warn("Could not find submodule state " + first + " in " + second + " (repoLocation=" + second + ")");
        return;
      }

      // A parent without a root status is skipped while first stays the same, so the next pass
      // relativizes the same child against the grandparent.
      if (secondModel.getRootStatus() == null) {
        LOG.warn("Model at " + second + " has no root directory set.");
        second = second.getParent();
        continue;
      }

      WorkingTreeModel thirdModel = secondModel;
      FileNode prevRoot = submoduleStatus.getNode();
      // Only the first level can receive a new root from refresh; root2 is reset to null
      // afterwards, so higher levels reuse the stored node.
      FileNode newRoot = root2 != null ? root2 : prevRoot;

      // If the child's root path moved, the parent rescans just the module path as a single SELF
      // change.
      if (!Objects.equals(prevRoot.getPath(), newRoot.getPath())) {
        final LocalGitRepository repo = provider.open(second.getPath());
        try {
          thirdModel = scanModel(second,
              secondModel.getRoot().getRoot(),
              repo.getIndexState(), Collections.singletonList(new PathChange(modulePath, ChangeKind.SELF)),
              thirdModel, repo, monitor);
        } finally {
          repo.deregister();
        }
      }

      // A changed dirty bit or root path rebuilds the parent with the new submodule status and
      // keeps its existing stamps; for example, dirty true against a stored false triggers a
      // rebuild.
      if (submoduleStatus.isDirty() != dirty || !Objects.equals(prevRoot.getPath(), newRoot.getPath())) {
        final WorkingTreeModelBuilder builder = WorkingTreeModelBuilder.fromModel(thirdModel);
        builder.putSubmodule(modulePath, new SubmoduleStatus(newRoot, dirty));
        thirdModel = builder.build(thirdModel.getWtStatus(), thirdModel.getIndexStatus());
      }

      // Do not update model on parent level if model stays unchanged.
      if (thirdModel != secondModel) {
        store.updateModel(second, secondModel, thirdModel, null, null, true);
      } else {
        return;
      }

      root2 = null;
      first = second;
      // The parent's own modifications become the dirtiness passed on to the grandparent.
      dirty = WorkingTreeModel.hasModifications(thirdModel);
      second = first.getParent();
    }
  }

  private static void pauseForDebug(int delayMillis, String message) {
    if (delayMillis > 0) {
      LOG.warn(message);
      ThreadUtils.sleep(delayMillis);
    }
  }

  /**
   * Puts placeholder directory entries into the tracker where it has none; the return value is not
   * used by scanModel.
   */
  private static List collectPaths(ProgressTracker progress, @NotNull FileTreeRoot tree) {
    // added gathers every visited directory in pre-order; dirs holds only those created here.
    final ArrayList added = new ArrayList();
    final List dirs = new ArrayList();

    progress.traverse(RepoPath.ROOT, TraversalOrder.preOrder, (path, folder, module, files, folders, filesInFolder) -> {
      DirectoryEntry result;
      // With no directory object at this path, a DIRECTORY entry is created with path as both its
      // path and its original path.
      if (folder == null) {
        final PathTypePair pair = new PathTypePair(path, path, EntryType.DIRECTORY);
        result = DirectoryEntry.create(path, path, tree, pair);
        dirs.add(result);
      } else {
        result = (DirectoryEntry) folder;
      }

      added.add(result);
      return VisitResult.continu;
    });

    // Removal waits until the traversal is over and touches only the entries created above.
    for (DirectoryEntry entry : (List<DirectoryEntry>) dirs) {
      progress.remove(entry);
    }

    return added;
  }

  /** Rename detection as the scan settings configure it, at git's default similarity of 50%. */
  @NotNull
  private static RenameSettings renameSettings(@NotNull ScanSettings settings) {
    final RenameDetectionMode mode = settings.getRenameDetectionMode().getMode();
    // off and untrackedMissing map to their RenameMode counterparts; any other mode turns
    // detection on.
    return new RenameSettings(mode == RenameDetectionMode.off ? RenameMode.off : mode == RenameDetectionMode.untrackedMissing ? RenameMode.untrackedMissing : RenameMode.on, 50);
  }
}
