package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directory tree of the file list: the repository's root node, the selected source and the
 * files to show; it draws itself again when these change.
 */
final class FileTreeView {
    @NotNull
    private final Labels owner;
    @NotNull
    private final WorkingTreeModelHolder models;
    @NotNull
    private final DirectoryProvider directories;
    @NotNull
    private final StatusCache statusCache;
    @NotNull
    private final BackgroundContext executor;
    @NotNull
    private final Control control;
    @Nullable
    private FileNode root;
    @Nullable
    private LogSourceKey selection;
    @NotNull
    private List files = Collections.emptyList();

    FileTreeView(@NotNull Labels owner, @NotNull WorkingTreeModelHolder models, @NotNull DirectoryProvider directories,
                 @NotNull StatusCache statusCache, @NotNull BackgroundContext executor, @NotNull Control control) {
        this.owner = owner;
        this.models = models;
        this.directories = directories;
        this.statusCache = statusCache;
        this.executor = executor;
        this.control = control;
    }

    /**
     * Shows the files of the selection below the root; a null root shows nothing. A commit's files
     * are its changes against its parents (or against the selection's target commit), walked in
     * the background and then handed to the files table.
     */
    void update(@Nullable FileNode root, @Nullable LogSourceKey selection, @NotNull List files) {
        this.root = root;
        this.selection = selection;
        this.files = new ArrayList(files);
        refresh();
        if (root != null && selection != null && selection.getSource() == LogSource.WORKING_TREE) {
            // The working tree's files are the entries of the window's working tree model.
            final WorkingTreeModel model = models.getCurrentModel();
            if (model != null) {
                final List entries = new ArrayList(model.getEntries());
                // The directories by path; a file stands at the node of its directory.
                final Map items = new LinkedHashMap(model.getDirectories());
                for (Object entry : entries) {
                    final RepoPath path = ((LogFile) entry).getPath();
                    items.putIfAbsent(path, model.getDirectories().get(path.requireParent()));
                }
                owner.setFiles(new SelectionState(snapshotOf(root.getPath()), entries, items),
                        LogSource.WORKING_TREE, null, false, null);
            }
            return;
        }
        final ReviewContext nodeCache = owner.getNodeCache();
        if (root == null || selection == null || nodeCache == null || !(selection.getSource() instanceof CommitLogSource)) {
            return;
        }
        final RootedRepository repository = nodeCache.getDiffContext().getRepository();
        final CommitId commitId = ((CommitLogSource) selection.getSource()).getCommitId();
        final CommitLogSource target = selection.getTarget();
        executor.execute(() -> {
            final List entries;
            try {
                entries = walkChanges(directories, repository, commitId, target != null ? target.getCommitId() : null);
            } catch (OperationFailedException e) {
                LoggerFactory.getLogger("log.files").warn("Failed to list the files of " + commitId, e);
                return;
            }
            UiThread.execute(() -> {
                if (selection.equals(this.selection) && !owner.isDisposed()) {
                    owner.setFiles(new SelectionState(snapshotOf(repository.getPath()), entries, pathItems(repository, entries)),
                            selection.getSource(), null, false, null);
                }
            }, control);
        });
    }

    /** The shown files belong to a root snapshot of the repository's directory with nothing loaded. */
    @NotNull
    private static RepositoryRoot snapshotOf(@NotNull java.nio.file.Path directory) {
        return new RepositoryRoot(directory, null, null, -1, null, RepositoryState.NORMAL, true,
                null, null, Collections.emptyList(), null, RootFilters.empty(), RootFlags.empty());
    }

    /** The path items of the files and of every directory above them, by path, as the files tree shows them. */
    @NotNull
    static Map pathItems(@NotNull RootedRepository repository, @NotNull List entries) {
        final Map items = new LinkedHashMap();
        for (Object entry : entries) {
            for (RepoPath path = ((LogFile) entry).getPath(); path != null && !items.containsKey(path); path = path.getParent()) {
                items.put(path, new PathItem(repository, path));
            }
        }
        return items;
    }

    /** A file or directory of a commit's files tree. */
    private static final class PathItem implements NodeResolution, RepoFile {
        @NotNull
        private final RootedRepository repository;
        @NotNull
        private final RepoPath path;

        PathItem(@NotNull RootedRepository repository, @NotNull RepoPath path) {
            this.repository = repository;
            this.path = path;
        }

        @NotNull
        @Override
        public RootedRepository getRepository() {
            return repository;
        }

        @NotNull
        @Override
        public RepoPath getPath() {
            return path;
        }
    }

    /**
     * The files the commit changed against the other commit, or against its parents when there is
     * none (each path once), as the files table lists them.
     */
    @NotNull
    static List walkChanges(@NotNull DirectoryProvider directories, @NotNull RootedRepository repository, @NotNull CommitId commitId,
                            @Nullable CommitId otherId) throws OperationFailedException {
        final Map<RepoPath, LogFile> changes = new LinkedHashMap<>();
        final CachingNodeFactory cache = new CachingNodeFactory(directories);
        final RepositoryHolder holder = cache.open(repository.getPath());
        try {
            final List parents = otherId != null ? Collections.singletonList(otherId) : holder.getCommit(commitId).getParents();
            new TreeDiffWalker(holder, true, false).walk(parents, commitId, new TreeChangeListener() {
                @Override
                public void onChange(TreeChange change) {
                    final CommitId old = change.getOldTree();
                    final LogSourceKey key = new LogSourceKey(LogSource.forRef(commitId), (CommitLogSource) LogSource.forRef(old != null ? old : commitId));
                    changes.putIfAbsent(change.getPath(), new FilteredCommitDetails(repository, change.getPath(), change.getMode(),
                            change.getChangeType(), key, change.getRenameInfo()));
                }

                @Override
                public void checkCancelled() {
                }
            });
        } finally {
            cache.release(holder);
        }
        return new ArrayList(changes.values());
    }

    /** Draws the tree again. */
    void refresh() {
        if (!control.isDisposed()) {
            control.redraw();
        }
    }

    @Nullable
    FileNode getRoot() {
        return root;
    }

    @Nullable
    LogSourceKey getSelection() {
        return selection;
    }

    @NotNull
    List getFiles() {
        return Collections.unmodifiableList(files);
    }
}
