package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of the working tree paths a {@link PathSpec} covers: tracked paths (changed or not)
 * and untracked and ignored ones, computed by comparing HEAD, the index and the working tree.
 */
public final class ScanResult {

    @NotNull
    private final PathSpec spec;
    @NotNull
    private final WorkingTreeAccess access;
    @Nullable
    private Map<RepoPath, Entry> entries;

    private ScanResult(@NotNull PathSpec spec, @NotNull WorkingTreeAccess access) {
        this.spec = spec;
        this.access = access;
    }

    /**
     * A result that is computed when it is first read.
     */
    @NotNull
    public static ScanResult create(@NotNull PathSpec spec, @NotNull WorkingTreeAccess access) {
        return new ScanResult(spec, access);
    }

    /**
     * Scans the working tree now.
     */
    @NotNull
    public static ScanResult scan(@NotNull PathSpec spec, @NotNull WorkingTreeAccess access) throws OperationFailedException {
        final ScanResult result = new ScanResult(spec, access);
        result.getEntries();
        return result;
    }

    /**
     * Refreshes the stat information of the index, so files that were only touched do not show
     * up as modified in the following full scan.
     */
    public static void prepare(@NotNull LocalGitRepository repository, @NotNull CgGitExecutable executable) throws OperationFailedException {
        final ByteArrayOutputStream ignored = new ByteArrayOutputStream();
        // a non-zero exit code only tells that some files need an update, which is no error here
        executable.execute("update-index", repository.getDirectory(), null, ignored, ignored,
                           new ByteArrayInputStream(new byte[0]), false, null, null, CommandListener.NONE, "-q", "--refresh");
    }

    /**
     * The file of the user's ignore rules: core.excludesFile, else Git's default
     * $XDG_CONFIG_HOME/git/ignore or ~/.config/git/ignore.
     */
    @NotNull
    public static Path getCoreExcludesFile(@NotNull Path repositoryRoot, @NotNull GitConfigFile config, @NotNull FileFilters fileFilters)
            throws OperationFailedException {
        final Path home = fileFilters.getHomeDirectory().toPath();
        final String value = config.getString("core", null, "excludesfile");
        if (value == null) {
            final String xdgConfigHome = System.getenv("XDG_CONFIG_HOME");
            return xdgConfigHome != null && !xdgConfigHome.isEmpty()
                    ? Paths.get(xdgConfigHome, "git", "ignore")
                    : home.resolve(".config/git/ignore");
        }
        if (value.startsWith("~/")) {
            return home.resolve(value.substring(2));
        }
        try {
            final Path path = Paths.get(value);
            return path.isAbsolute() ? path : repositoryRoot.resolve(path);
        } catch (InvalidPathException e) {
            throw new OperationFailedException("Invalid core.excludesFile '" + value + "'.", e);
        }
    }

    /**
     * The root of the scanned tree.
     */
    @NotNull
    public RepoPath getRoot() {
        return RepoPath.ROOT;
    }

    @NotNull
    public RepoPath getRootNode() {
        return getRoot();
    }

    @NotNull
    public RepoPath getTreeId() {
        return getRoot();
    }

    /**
     * Whether the scanned working tree belongs to a submodule (or linked worktree), whose .git
     * is a file pointing to the real Git directory.
     */
    public boolean isSubmoduleScan() {
        return Files.isRegularFile(access.getRepository().getDirectory().resolve(".git"));
    }

    /**
     * Every path the scan reported, changed or not.
     */
    @NotNull
    public Set<RepoPath> getPaths() throws OperationFailedException {
        return Collections.unmodifiableSet(getEntries().keySet());
    }

    @NotNull
    public Set<RepoPath> getChangedPaths() throws OperationFailedException {
        return getPaths();
    }

    /**
     * Whether some reported path differs from HEAD or is untracked.
     */
    public boolean hasChanges() throws OperationFailedException {
        for (final Entry entry : getEntries().values()) {
            if (entry.fileStatus != FileStatus.UNCHANGED && entry.fileStatus != FileStatus.IGNORED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the entries at and below the path to the visitor, in path order.
     */
    public void walk(@NotNull RepoPath root, @NotNull StatusVisitor visitor) throws OperationFailedException {
        for (final Entry entry : getEntries().values()) {
            if (visitor.isCancelled()) {
                return;
            }
            if (root.isPrefixOf(entry.path)) {
                visitor.visit(new FileStatusEntry(entry.fileStatus, entry.path));
                visitor.visitFileStatus(entry.toStatusMessage());
                visitor.visitStatusEntry(entry.toStatusEntry());
            }
        }
    }

    /**
     * Reports the entries at and below the path to the listener, in path order.
     */
    public void scan(@NotNull RepoPath root, @NotNull StatusListener listener) throws OperationFailedException {
        final Set<RepoPath> directories = new HashSet<>();
        // The work tree's root is a directory even when it holds no entry at all.
        if (root.isRoot()) {
            directories.add(root);
            listener.onProgress(new PathTypePair(root, root, EntryType.DIRECTORY), ChangeKind.NONE);
        }
        for (final Entry entry : getEntries().values()) {
            if (listener.isCancelled()) {
                return;
            }
            if (root.isPrefixOf(entry.path)) {
                // The directories that hold the entry are reported before it, each once.
                final List<RepoPath> parents = new ArrayList<>();
                for (RepoPath parent = entry.path.getParent(); parent != null && root.isStrictPrefixOf(parent) && directories.add(parent); parent = parent.getParent()) {
                    parents.add(0, parent);
                }
                for (final RepoPath parent : parents) {
                    listener.onProgress(new PathTypePair(parent, parent, EntryType.DIRECTORY), ChangeKind.NONE);
                }
                // A submodule is reported as an entry with its state, any other path as a file.
                if (entry.submodule) {
                    listener.onEntry(entry.toStatusEntry());
                } else {
                    listener.onMessage(entry.toStatusMessage());
                }
            }
        }
    }

    public void run(@NotNull RepoPath root, @NotNull StatusListener listener) throws OperationFailedException {
        scan(root, listener);
    }

    /**
     * The ignore rules of the scanned working tree, read for every directory that holds a
     * reported path: the .gitignore files, over info/exclude and the user's core.excludesFile.
     */
    @NotNull
    public IgnoreCache getIgnoreCache() throws OperationFailedException {
        try {
            final IgnoreCache cache = createIgnoreCache(access.getRepository());
            cache.get(RepoPath.ROOT);
            for (final RepoPath path : getEntries().keySet()) {
                // Reading a directory also reads all directories above it.
                cache.get(path.requireParent());
            }
            return cache;
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * The ignore rules of a repository's working tree, each directory's read when first asked.
     */
    @NotNull
    public static IgnoreCache createIgnoreCache(@NotNull LocalGitRepository repository) throws OperationFailedException, IOException {
        final Repository git = repository.getGitRepo().getRepository();
        final Path workTree = repository.getDirectory();
        final boolean ignoreCase = git.getConfig().getBoolean("core", "ignorecase", false);
        final Path excludeFile = git.getDirectory().toPath().resolve("info").resolve("exclude");
        final Path coreExcludesFile = getCoreExcludesFile(workTree, repository.getConfig(), repository.getFileSystem());
        return IgnoreCache.create(workTree, IgnoreRules.loadFromFiles(excludeFile, coreExcludesFile, ignoreCase), ignoreCase);
    }

    /**
     * The entry status of a reported path: its change of the index against HEAD.
     */
    @Nullable
    EntryStatus getEntryStatus(@NotNull RepoPath path) throws OperationFailedException {
        final Entry entry = getEntries().get(path);
        return entry != null ? entry.entryStatus : null;
    }

    /**
     * The full status of a reported path: its index change against HEAD and its working tree
     * state against the index; null for a path the scan did not report.
     */
    @Nullable
    StatusMessage getStatusMessage(@NotNull RepoPath path) throws OperationFailedException {
        final Entry entry = getEntries().get(path);
        return entry != null ? entry.toStatusMessage() : null;
    }

    /**
     * The state of a reported path's working tree file against the index; null for a path the
     * scan did not report.
     */
    @Nullable
    public WorkingTreeStatusType getWorkingTreeStatus(@NotNull RepoPath path) throws OperationFailedException {
        final Entry entry = getEntries().get(path);
        return entry != null ? entry.workingTreeStatus : null;
    }

    /**
     * How a reported path's working tree file stands to its index entry, e.g. as the index; null
     * for a path the scan did not report.
     */
    @Nullable
    public IndexStatusType getIndexStatusType(@NotNull RepoPath path) throws OperationFailedException {
        final Entry entry = getEntries().get(path);
        return entry != null ? entry.indexStatusType : null;
    }

    /**
     * The change of a reported path's index entry against HEAD; null for an untracked path that
     * HEAD does not hold or one the scan did not report.
     */
    @Nullable
    public IndexStatus getIndexStatus(@NotNull RepoPath path) throws OperationFailedException {
        final Entry entry = getEntries().get(path);
        return entry != null ? entry.indexStatus : null;
    }

    @Nullable
    FileStatus getFileStatus(@NotNull RepoPath path) throws OperationFailedException {
        final Entry entry = getEntries().get(path);
        return entry != null ? entry.fileStatus : null;
    }

    @NotNull
    private synchronized Map<RepoPath, Entry> getEntries() throws OperationFailedException {
        if (entries == null) {
            try {
                final Map<RepoPath, Entry> computed = compute();
                addSubmoduleStates(computed);
                entries = computed;
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }
        }
        return entries;
    }

    @NotNull
    private Map<RepoPath, Entry> compute() throws IOException {
        final LocalGitRepository repository = access.getRepository();
        final Repository git = repository.getGitRepo().getRepository();
        final Path workTree = repository.getDirectory();

        final IndexDiff diff = new IndexDiff(git, Constants.HEAD, new FileTreeIterator(git));
        if (!spec.covers(RepoPath.ROOT)) {
            final List<String> filter = new ArrayList<>();
            for (final RepoPath path : spec.getPaths()) {
                if (!path.isRoot()) {
                    filter.add(path.getUnrootedPath());
                }
            }
            if (!filter.isEmpty()) {
                diff.setFilter(PathFilterGroup.createFromStrings(filter));
            }
        }
        diff.diff();

        final Map<RepoPath, Entry> result = new TreeMap<>((left, right) -> RepoPath.compare(left, right, false));
        final DirCache index = git.readDirCache();
        for (int i = 0; i < index.getEntryCount(); i++) {
            final DirCacheEntry indexEntry = index.getEntry(i);
            final String name = indexEntry.getPathString();
            final RepoPath path = RepoPath.fromRelative(name);
            if (!spec.covers(path) || result.containsKey(path)) {
                continue;
            }
            final Entry entry = new Entry(path, workTree.resolve(name));
            entry.indexId = indexEntry.getObjectId();
            entry.indexSize = indexEntry.getLength();
            if (diff.getChanged().contains(name)) {
                // HEAD's id only where it differs: a staged change of the file mode alone keeps the id
                final ObjectId head = headId(git, name);
                entry.headId = indexEntry.getObjectId().equals(head) ? null : head;
            }
            entry.classify(diff, name);
            result.put(path, entry);
        }

        for (final String name : diff.getRemoved()) {
            final RepoPath path = RepoPath.fromRelative(name);
            if (spec.covers(path) && !result.containsKey(path)) {
                final Entry entry = new Entry(path, workTree.resolve(name));
                entry.headId = headId(git, name);
                entry.classify(diff, name);
                result.put(path, entry);
            }
        }

        // the untracked paths, then the ignored ones (an ignored directory as one path, not walked)
        final List<String> notInIndex = new ArrayList<>(diff.getUntracked());
        notInIndex.addAll(diff.getIgnoredNotInIndex());
        for (final String name : notInIndex) {
            final RepoPath path = RepoPath.fromRelative(name);
            if (spec.covers(path) && !result.containsKey(path)) {
                final Entry entry = new Entry(path, workTree.resolve(name));
                entry.classify(diff, name);
                result.put(path, entry);
            }
        }
        return result;
    }

    /**
     * Gives the submodules among the entries their working tree states, as the status snapshot
     * computes them from the submodules' configuration and working trees.
     */
    private void addSubmoduleStates(@NotNull Map<RepoPath, Entry> result) throws OperationFailedException {
        final LocalGitRepository repository = access.getRepository();
        final StatusSnapshot snapshot = StatusSnapshot.compute(SubmoduleContext.fromRepository(repository),
                FileStatusChecker.open(repository.getIndexState(), repository.getGitRepo(), repository.getFileSystem(), TimestampPrecision.DEFAULT),
                null, false);
        for (Object path : snapshot.keys()) {
            final Entry entry = result.get(path);
            final CachedEditState state = snapshot.getStatus((RepoPath) path);
            if (entry != null && state != null && state.second != null) {
                entry.submodule = true;
                entry.workingTreeStatus = (WorkingTreeStatusType) state.second;
            }
        }
    }

    @Nullable
    private static ObjectId headId(@NotNull Repository git, @NotNull String name) throws IOException {
        final ObjectId head = git.resolve(Constants.HEAD);
        if (head == null) {
            return null;
        }
        try (RevWalk walk = new RevWalk(git);
             TreeWalk treeWalk = TreeWalk.forPath(git, name, walk.parseCommit(head).getTree())) {
            return treeWalk != null ? treeWalk.getObjectId(0) : null;
        }
    }

    /**
     * The status of one path.
     */
    private static final class Entry {
        final RepoPath path;
        final boolean exists;
        final long size;
        final long lastModified;
        ObjectId indexId;
        ObjectId headId;
        long indexSize;
        boolean conflicted;
        /** Whether the entry is a submodule (a gitlink of the index or HEAD). */
        boolean submodule;
        FileStatus fileStatus = FileStatus.UNCHANGED;
        @Nullable
        IndexStatus indexStatus;
        WorkingTreeStatusType workingTreeStatus = WorkingTreeStatusType.UNCHANGED;
        IndexStatusType indexStatusType = IndexStatusType.UNCHANGED;
        @Nullable
        EntryStatus entryStatus;

        Entry(@NotNull RepoPath path, @NotNull Path file) {
            this.path = path;
            final File ioFile = file.toFile();
            this.exists = ioFile.exists();
            this.size = exists ? ioFile.length() : 0L;
            this.lastModified = exists ? ioFile.lastModified() : 0L;
        }

        void classify(@NotNull IndexDiff diff, @NotNull String name) {
            final boolean modified = diff.getModified().contains(name);
            IndexStatus indexStatus = null;
            if (diff.getConflicting().contains(name)) {
                conflicted = true;
                fileStatus = FileStatus.CONFLICT;
                workingTreeStatus = WorkingTreeStatusType.MODIFIED;
                indexStatusType = IndexStatusType.MODIFIED;
                indexStatus = IndexStatus.conflicted;
            } else if (diff.getUntracked().contains(name)) {
                fileStatus = FileStatus.UNTRACKED;
                workingTreeStatus = WorkingTreeStatusType.UNKNOWN;
                indexStatusType = IndexStatusType.UNTRACKED;
                // a file removed from the index alone keeps that removal against HEAD
                if (diff.getRemoved().contains(name)) {
                    indexStatus = IndexStatus.removed;
                }
            } else if (diff.getIgnoredNotInIndex().contains(name)) {
                fileStatus = FileStatus.IGNORED;
                indexStatusType = IndexStatusType.IGNORED;
            } else if (diff.getRemoved().contains(name)) {
                fileStatus = FileStatus.REMOVED;
                workingTreeStatus = WorkingTreeStatusType.MISSING;
                indexStatusType = IndexStatusType.DELETED;
                indexStatus = IndexStatus.removed;
            } else if (diff.getMissing().contains(name)) {
                fileStatus = FileStatus.MISSING;
                workingTreeStatus = WorkingTreeStatusType.MISSING;
                indexStatusType = IndexStatusType.MISSING;
                // the index entry keeps its own change against HEAD
                indexStatus = diff.getAdded().contains(name) ? IndexStatus.added
                        : diff.getChanged().contains(name) ? IndexStatus.modified : IndexStatus.unchanged;
            } else if (diff.getAdded().contains(name)) {
                fileStatus = FileStatus.ADDED;
                workingTreeStatus = WorkingTreeStatusType.MODIFIED;
                indexStatusType = modified ? IndexStatusType.MODIFIED : IndexStatusType.AS_INDEX;
                indexStatus = IndexStatus.added;
            } else if (diff.getChanged().contains(name) || modified) {
                fileStatus = FileStatus.MODIFIED;
                workingTreeStatus = WorkingTreeStatusType.MODIFIED;
                indexStatusType = modified ? IndexStatusType.MODIFIED : IndexStatusType.AS_INDEX;
                indexStatus = diff.getChanged().contains(name) ? IndexStatus.modified : IndexStatus.unchanged;
            } else if (indexId != null) {
                indexStatus = IndexStatus.unchanged;
            }
            this.indexStatus = indexStatus;
            if (indexStatus != null && (indexId != null || headId != null)) {
                // a tracked entry: its index version, and the HEAD version where it is known to differ
                entryStatus = new EntryStatus(indexStatus,
                                              indexId != null ? ShaUtils.wrapObjectId(indexId) : null,
                                              headId != null ? ShaUtils.wrapObjectId(headId) : null,
                                              null, null, indexId != null, modified, indexSize, 0L);
            }
        }

        @NotNull
        StatusEntry toStatusEntry() {
            return new StatusEntry(path, path, entryStatus, workingTreeStatus);
        }

        @NotNull
        StatusMessage toStatusMessage() {
            // the flags tell what changed (content, line endings, file mode), as WorkingTreeStateColumn reads them
            return new StatusMessage(path, path, new StatusFlags(indexStatusType, indexStatusType == IndexStatusType.MODIFIED, false, false, conflicted),
                                     entryStatus, LfsLockState.NONE, exists, size, lastModified);
        }
    }
}
