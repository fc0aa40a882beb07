package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.miratra.git.core.executable.GitExecutableProvider;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Refreshes one repository node of a repository model: reads the repository again, scans the
 * requested paths of its working tree against its index and HEAD, and stores what it found in the
 * model's tree: one entry per file (changed, untracked, unchanged or ignored), the submodules it contains, and the
 * node's own state (whether its working tree and index have changes), stamped with the refresh's
 * generation.
 */
final class NodeStatusRefresh {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.model.refresh");

    @NotNull
    private final Path nodePath;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final GitExecutableProvider executable;
    @NotNull
    private final ScanSettings settings;
    @NotNull
    private final ProgressReporter reporter;
    /** Collects the nodes whose index stat information could not be refreshed before the scan. */
    @NotNull
    private final Set invalid;
    /** The submodule paths each node had at its last refresh, by node key. */
    @NotNull
    private final Map nodeSnapshots;
    private final boolean useIndex;
    /** The follow-up work of the model's listeners, run once the node's results are stored. */
    @NotNull
    private final Runnable listenerWork;
    @NotNull
    private final ModelTreeNode treeNode;
    @NotNull
    private final Revision revision;
    private boolean changed;

    /**
     * The runner and the scheduler of the model are taken for the node as well; the scan itself
     * reads the repository through JGit and needs neither.
     */
    NodeStatusRefresh(@NotNull Path nodePath, @NotNull RepoPath path, @NotNull GitExecutableProvider executable, @NotNull ScanSettings settings,
                      @NotNull ProgressReporter reporter, @NotNull Set invalid, @NotNull ExecutableRunner runner, @NotNull ParentRepo scheduler,
                      @NotNull Map nodeSnapshots, boolean useIndex, @NotNull Runnable listenerWork, @NotNull ModelTreeNode treeNode,
                      @NotNull Revision revision) {
        this.nodePath = nodePath;
        this.path = path;
        this.executable = executable;
        this.settings = settings;
        this.reporter = reporter;
        this.invalid = invalid;
        this.nodeSnapshots = nodeSnapshots;
        this.useIndex = useIndex;
        this.listenerWork = listenerWork;
        this.treeNode = treeNode;
        this.revision = revision;
    }

    /**
     * Refreshes the paths of the spec (relative to the node).
     *
     * @param refreshIndex whether the stat information of the index is refreshed first, so files
     *                     that were only touched do not count as modified
     */
    void refresh(@NotNull PathSpec spec, @NotNull ProgressTracker tracker, boolean refreshIndex, @NotNull LocalGitRepository repository)
            throws OperationFailedException {
        if (reporter.isCancelled()) {
            return;
        }
        final FileFilters filters = executable.getGitExecutable().getConfig();
        final RepoModel model = (RepoModel) treeNode.getModel();
        final ModelNode node;
        if (!repository.isValid()) {
            // the directory is no repository (any more): the node keeps no entries and no submodules
            node = ModelNode.create(nodePath, path, model, filters);
            treeNode.setEntry(node);
            tracker.removeEntries(entry -> path.isPrefixOf(entry.getPath()) && !entry.getPath().equals(path));
            tracker.setValue(path, new ModelState(path, RepoPath.ROOT, RepoPath.ROOT, path, treeNode, NodeStatus.NONE, ModifiedState.UNMODIFIED,
                                                  ModifiedState.UNMODIFIED, true, revision));
            changed = nodeSnapshots.remove(path) != null;
            listenerWork.run();
            return;
        }

        node = ModelNode.createWith(nodePath, path, model, repository, repository.getIndexState(), () -> filters, null);
        treeNode.setEntry(node);

        if (refreshIndex && repository.hasWorkTree()) {
            if (useIndex) {
                ScanResult.prepare(repository, executable.getGitExecutable());
            } else {
                // the scan runs on stale stat information; a forced index refresh follows
                invalid.add(path);
            }
        }

        final ScanResult result = ScanResult.scan(spec, new ScanListener(repository, executable.getGitExecutable(),
                                                                          new ConfigOptions(true, settings.isRefreshInspectEolsEnabled())));
        final Set<RepoPath> submodules = readSubmodules(repository);

        // the scanned part of the node is replaced as a whole; nested repositories keep their own entries
        tracker.removeEntries(entry -> {
            final RepoPath entryPath = entry.getPath();
            if (!path.isPrefixOf(entryPath) || entryPath.equals(path)) {
                return false;
            }
            final RepoPath relative = entryPath.relativizeOrThrow(path);
            return spec.covers(relative) && !isBelowSubmodule(relative, submodules);
        });

        boolean workTreeModified = false;
        boolean indexModified = false;
        boolean submodulesModified = false;
        // added and removed files, and untracked and missing ones if the settings ask, are paired as renames
        final RenameDetectionMode renameMode = settings.getRenameDetectionMode().getMode();
        final RenameCollector renames = new RenameCollector(50, repository, result, ProgressReporter.NONE, out -> {});
        final Map<RepoPath, StatusEntry> renameCandidates = new HashMap<>();
        for (RepoPath relative : result.getPaths()) {
            if (reporter.isCancelled()) {
                return;
            }
            // a file whose working tree is as its index has only staged changes
            final WorkingTreeStatusType workTreeStatus = result.getIndexStatusType(relative) == IndexStatusType.AS_INDEX
                                                         ? WorkingTreeStatusType.UNCHANGED : result.getWorkingTreeStatus(relative);
            final IndexStatus indexStatus = result.getIndexStatus(relative);
            final RepoPath entryPath = RepoPath.resolve(path, relative);
            final boolean fileModified = workTreeStatus != null && workTreeStatus != WorkingTreeStatusType.UNCHANGED;
            final boolean fileStaged = IndexStatus.isChanged(indexStatus);
            if (submodules.contains(relative)) {
                // a submodule: its own node is refreshed by the model; the parent only tells how it
                // found the submodule's directory
                submodulesModified |= fileModified || fileStaged;
                final Object previous = tracker.lookup(entryPath);
                if (!(previous instanceof ModelState) || !((ModelState) previous).isLoaded()) {
                    tracker.setValue(entryPath, createChildState(entryPath, workTreeStatus, indexStatus));
                }
                // the submodule is an entry of the node as well, as the first commit's scan visitor adds one
                tracker.addEntry(new StatusEntry(entryPath, workTreeStatus, indexStatus, treeNode, revision, nodePath));
                continue;
            }
            workTreeModified |= fileModified;
            indexModified |= fileStaged;
            // unchanged and ignored files are kept as well, for the View menu's Show Unchanged / Ignored Files
            final StatusEntry statusEntry = new StatusEntry(entryPath, workTreeStatus, indexStatus, treeNode, revision, nodePath);
            tracker.addEntry(statusEntry);
            setFolderStates(tracker, entryPath);
            if (!fileModified && !fileStaged) {
                continue;
            }
            final ChangeKind renameKind = indexStatus == IndexStatus.added ? ChangeKind.added : indexStatus == IndexStatus.removed ? ChangeKind.removed
                                          : renameMode != RenameDetectionMode.untrackedMissing ? null
                                          : workTreeStatus == WorkingTreeStatusType.UNKNOWN ? ChangeKind.untracked
                                          : workTreeStatus == WorkingTreeStatusType.MISSING ? ChangeKind.missing : null;
            if (renameMode != RenameDetectionMode.off && renameKind != null) {
                renames.add(renameKind == ChangeKind.untracked ? ChangeFactory.create(relative, null, renameKind, null, null)
                            : ChangeFactory.create(relative, null, renameKind, result.getEntryStatus(relative)));
                renameCandidates.put(relative, statusEntry);
            }
        }
        renames.resolve((oldSide, newSide, similarity) -> {
            renameCandidates.get(oldSide.getPath()).renameInfo = new RenameInfo(oldSide.getDisplayName(), newSide.getDisplayName(), similarity, true);
            renameCandidates.get(newSide.getPath()).renameInfo = new RenameInfo(oldSide.getDisplayName(), newSide.getDisplayName(), similarity, false);
        });
        for (RepoPath relative : submodules) {
            final RepoPath entryPath = RepoPath.resolve(path, relative);
            if (tracker.lookup(entryPath) == null) {
                tracker.setValue(entryPath, createChildState(entryPath, WorkingTreeStatusType.UNCHANGED, IndexStatus.unchanged));
            }
            setFolderStates(tracker, entryPath);
        }

        final ModifiedState workTreeState = workTreeModified ? ModifiedState.MODIFIED
                                            : submodulesModified ? ModifiedState.SUBMODULES_MODIFIED : ModifiedState.UNMODIFIED;
        final ModifiedState indexState = indexModified ? ModifiedState.MODIFIED : ModifiedState.UNMODIFIED;
        final Object previous = tracker.lookup(path);
        tracker.setValue(path, new ModelState(path, RepoPath.ROOT, RepoPath.ROOT, path, treeNode, NodeStatus.LOCAL, workTreeState, indexState,
                                              true, revision,
                                              previous instanceof NodeInfo ? ((NodeInfo) previous).getWorkTreeStatus() : null,
                                              previous instanceof NodeInfo ? ((NodeInfo) previous).getIndexStatus() : null));

        // submodules that came or went change the structure of the model
        final Object before = nodeSnapshots.put(path, submodules);
        changed = before != null ? !before.equals(submodules) : !submodules.isEmpty();
        if (changed) {
            LOG.debug("Submodules of " + nodePath + " changed: " + submodules);
        }

        listenerWork.run();
    }

    /**
     * Whether the submodules of the node changed with this refresh.
     */
    boolean hasChanged() {
        return changed;
    }

    @NotNull
    private ModelState createChildState(@NotNull RepoPath childPath, @Nullable WorkingTreeStatusType workTreeStatus,
                                        @Nullable IndexStatus indexStatus) {
        return new ModelState(childPath, RepoPath.ROOT, RepoPath.ROOT, childPath, treeNode, NodeStatus.NONE, ModifiedState.UNMODIFIED,
                              ModifiedState.UNMODIFIED, false, revision, workTreeStatus, indexStatus);
    }

    /**
     * The folders between the node and a changed file or a submodule get a state of this refresh in the tree.
     */
    private void setFolderStates(@NotNull ProgressTracker tracker, @NotNull RepoPath entryPath) {
        for (RepoPath folder = entryPath.requireParent(); !folder.equals(path); folder = folder.requireParent()) {
            tracker.setValue(folder, createChildState(folder, null, null));
        }
    }

    private static boolean isBelowSubmodule(@NotNull RepoPath relative, @NotNull Set<RepoPath> submodules) {
        for (RepoPath submodule : submodules) {
            if (submodule.isPrefixOf(relative)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The paths the index holds as submodules (gitlinks).
     */
    @NotNull
    private static Set<RepoPath> readSubmodules(@NotNull LocalGitRepository repository) throws OperationFailedException {
        final Set<RepoPath> submodules = new TreeSet<>((left, right) -> RepoPath.compare(left, right, false));
        final GitRepository gitRepository = repository.getGitRepo();
        if (gitRepository == null || !repository.hasWorkTree()) {
            return submodules;
        }
        try {
            final DirCache index = gitRepository.getRepository().readDirCache();
            for (int i = 0; i < index.getEntryCount(); i++) {
                final DirCacheEntry entry = index.getEntry(i);
                if (entry.getFileMode() == FileMode.GITLINK) {
                    submodules.add(RepoPath.fromRelative(entry.getPathString()));
                }
            }
        } catch (IOException e) {
            throw new OperationFailedException("The index of " + repository.getWorkTreeDir() + " could not be read.", e);
        }
        return submodules;
    }

    /**
     * A file of the node's working tree.
     */
    private static final class StatusEntry implements NodeInfo, EntryRef {
        @NotNull
        private final RepoPath path;
        @Nullable
        private final WorkingTreeStatusType workTreeStatus;
        @Nullable
        private final IndexStatus indexStatus;
        /** The tree node of the repository the entry was found in, and the refresh's generation. */
        @NotNull
        private final ModelTreeNode treeNode;
        @NotNull
        private final Revision generation;
        @NotNull
        private final Path root;
        /** The rename the entry was paired into, or null. */
        @Nullable
        private RenameInfo renameInfo;

        StatusEntry(@NotNull RepoPath path, @Nullable WorkingTreeStatusType workTreeStatus, @Nullable IndexStatus indexStatus,
                    @NotNull ModelTreeNode treeNode, @NotNull Revision generation, @NotNull Path root) {
            this.path = path;
            this.workTreeStatus = workTreeStatus;
            this.indexStatus = indexStatus;
            this.treeNode = treeNode;
            this.generation = generation;
            this.root = root;
        }

        @NotNull
        @Override
        public ModelTreeNode getTreeNode() {
            return treeNode;
        }

        /** The file of the entry in the working tree. */
        @NotNull
        public DataSource getItem() {
            return DataSourceImpl.of(root, path);
        }

        @NotNull
        @Override
        public Revision getGeneration() {
            return generation;
        }

        @NotNull
        @Override
        public RepoPath getPath() {
            return path;
        }

        @Nullable
        @Override
        public WorkingTreeStatusType getWorkTreeStatus() {
            return workTreeStatus;
        }

        @Nullable
        @Override
        public IndexStatus getIndexStatus() {
            return indexStatus;
        }

        @Nullable
        @Override
        public RenameInfo getRenameInfo() {
            return renameInfo;
        }

        @Override
        public String toString() {
            return path + " " + workTreeStatus + "/" + indexStatus;
        }
    }
}
