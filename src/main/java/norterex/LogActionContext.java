package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action context of a Git log window: what the repository actions of the window work on and
 * with. The selection is the log's (the selected commits and their files, the branches selected in
 * the branches view, the log's root repository), the host is the window's repository view, and
 * the registered actions are those of the window's action map.
 * <p>
 * The log shows no repository list, no Mercurial shelves and no SVN remotes, so these selections
 * are always empty.
 */
public final class LogActionContext implements ActionContext {
    @NotNull
    private final LogWindowSelectionModel commit;
    @NotNull
    private final RepoView view;
    @NotNull
    private final ActionMap actions;
    @NotNull
    private final TaskQueue taskQueue;
    @NotNull
    private final Target target = new Target();
    @NotNull
    private final BranchViewBase branchView;

    public LogActionContext(@NotNull LogWindowSelectionModel commit, @NotNull RepoView view, @NotNull ActionMap actions,
                            @NotNull TaskQueue taskQueue, @NotNull BranchViewBase branchView) {
        this.commit = commit;
        this.view = view;
        this.actions = actions;
        this.taskQueue = taskQueue;
        this.branchView = branchView;
    }

    // --- registered actions ---

    @Nullable
    @Override
    public ActionBase getAction(@NotNull Action action) {
        return actions.getAction(action);
    }

    /** The window's context is the outermost one. */
    @NotNull
    @Override
    public ActionContext getContext() {
        return this;
    }

    // --- host ---

    @NotNull
    @Override
    public OperationHost getExecutor() {
        return view.getOperationHost();
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return view.getDialogParent();
    }

    @NotNull
    @Override
    public DialogOptions getDialogOptions() {
        return view.getActionSettings().getDialogOptions();
    }

    @NotNull
    @Override
    public Display getDisplay() {
        return view.getDisplay();
    }

    @NotNull
    @Override
    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    @NotNull
    @Override
    public OperationHost getOperationHost() {
        return view.getOperationHost();
    }

    @NotNull
    @Override
    public FileActionHandler getBrowserService() {
        return view.getCommandTarget();
    }

    @Override
    public void showMessage(@NotNull String message) {
        Dialogs.showInfo(null, "Log", message, null, false, getDialogParent());
    }

    /**
     * Whether the window's operations are running: the log is busy from their start to their end,
     * and tells its actions of both (the loads of its views, e.g. the Changes view's, do not count).
     */
    @Override
    public boolean isRunning() {
        return commit.isBusy();
    }

    /** The log's repository cannot be used while its root is not loaded. */
    @Override
    public boolean isUnavailable() {
        return commit.getRootNode(false) == null;
    }

    // --- selection ---

    /**
     * The working tree entries selected in the files view while it shows the working tree; the
     * log's root repository is the selected repository node.
     */
    @NotNull
    @Override
    public WorkingTreeSelection getSelection() {
        final List<ScanFilters> entries = new ArrayList<>();
        for (Object node : commit.getSelectedChanges().getNodes()) {
            if (node instanceof ScanFilters) {
                entries.add((ScanFilters) node);
            }
        }
        final FileNode root = commit.getRootNode(false);
        return new WorkingTreeSelection() {
            @NotNull
            @Override
            public List<ScanFilters> getEntries() {
                return entries;
            }

            @Nullable
            @Override
            public ScanNode getNode() {
                return root != null ? new SelectedRepositoryNode(root) : null;
            }
        };
    }

    /**
     * The branches selected in the log's branches view; with one graph row selected instead (of the
     * main history or of a subtree), the local branches at its commit, else its remote branches
     * when remotes are included.
     */
    @Nullable
    @Override
    public BranchSelection getSelection(boolean includeRemotes) {
        final BranchSelection selection = commit.getSelection(includeRemotes);
        final List rows = commit.getSelectedCommits(false, false, true, true);
        final BranchSnapshot snapshot = branchView.getSnapshot();
        if (commit.isBranchesView() || !selection.getSelectedItems().isEmpty() || rows.size() != 1
            || !(rows.get(0) instanceof LogGraphCommit) || snapshot == null) {
            return selection;
        }
        final CommitId id = ((LogGraphCommit) rows.get(0)).getCommitId();
        final List<GitBranchNode> branches = new ArrayList<>();
        final List<GitBranchNode> remotes = new ArrayList<>();
        for (GitBranchNode node : (List<GitBranchNode>) snapshot.getBranches()) {
            if (node.getRef().isBranchOrRemote() && !node.getRef().isRemoteHead() && node.getRefName().equals(id)) {
                (node.getRef().isBranch() ? branches : remotes).add(node);
            }
        }
        // A row without a local branch stands for its remote branches, where these are asked for.
        if (branches.isEmpty() && includeRemotes) {
            branches.addAll(remotes);
        }
        final List none = Collections.emptyList();
        return branches.isEmpty() ? selection : new BranchSelectionState(snapshot.getRepository(), branches, null, null, none, none,
                none, none, none, none, false, false, false, false, false, false, false, false, includeRemotes);
    }

    /** The selected commits. */
    @NotNull
    @Override
    public Set getSelectedItems() {
        return new LinkedHashSet(commit.getSelectedCommits(false));
    }

    /** The log selects revisions; it tells no working tree states. */
    @NotNull
    @Override
    public RevisionSelectionState getSelectionState() {
        return new RevisionSelectionState() {
            @Override
            public boolean isRevisionMode() {
                return true;
            }

            @NotNull
            @Override
            public Set<RepoStates> getStates() {
                return EnumSet.noneOf(RepoStates.class);
            }

            @Nullable
            @Override
            public RevisionState getRevisionState() {
                return null;
            }
        };
    }

    /**
     * The files of the selected commit: their common status (null when it differs). Files of a
     * commit are not edited, and have no conflicts to solve.
     */
    @NotNull
    @Override
    public LogFileSelection getLogFileSelection() {
        final List<CommitFileEntry> files = getSelectedFiles();
        return new LogFileSelection() {
            @NotNull
            @Override
            public List<CommitInfo> getCommits() {
                return Collections.emptyList();
            }

            @NotNull
            @Override
            public List getRevisions() {
                final Change change = commit.getPathFilter().getChange();
                return change != null ? Collections.singletonList(change.getCommitId()) : Collections.emptyList();
            }

            @Nullable
            @Override
            public FileStatus getStatus() {
                FileStatus status = null;
                for (CommitFileEntry file : files) {
                    if (status != null && status != file.getStatus()) {
                        return null;
                    }
                    status = file.getStatus();
                }
                return status;
            }

            @Nullable
            @Override
            public DataSource getConflictSource() {
                return null;
            }

            @Override
            public boolean isEditable() {
                return false;
            }
        };
    }

    /** The commit selected in the log. */
    @NotNull
    @Override
    public CommitSelection getCommitSelection() {
        return commit;
    }

    /** The file rows selected in the log's files view. */
    @NotNull
    @Override
    public Selection getRowSelection() {
        return new Selection(commit.getFileRows());
    }

    /** The files selected in the log's files view, of the log's root repository. */
    @NotNull
    @Override
    public FileSelection getFileSelection() {
        final FileNode root = commit.getRootNode(false);
        final DataSource repository = root != null ? new DataSourceImpl(root, RepoPath.ROOT) : null;
        final List<CommitFileEntry> files = getSelectedFiles();
        return new FileSelection(repository, files, null, commit.isFilesView() && !files.isEmpty());
    }

    /** The log's branches view has no Mercurial refs, bookmarks or shelves. */
    @NotNull
    @Override
    public BrowserState getBrowserState() {
        return BrowserState.EMPTY;
    }

    @NotNull
    @Override
    public ActionTarget getSelectionTarget() {
        return target;
    }

    /** The target of the log's root repository, null while it is not loaded. */
    @Nullable
    @Override
    public ActionTarget getTarget() {
        return commit.getRootNode(false) != null ? target : null;
    }

    /** The log's branches view selects Git branches only, see {@link #getSelection(boolean)}. */
    @Nullable
    @Override
    public BranchNode getBranchNode() {
        return null;
    }

    @NotNull
    @Override
    public Supplier<BranchSelection> getBranchHolder() {
        return () -> getSelection(true);
    }

    /** The log has no SVN remotes to choose from. */
    @NotNull
    @Override
    public RemoteSelector getRemoteNode() {
        return new RemoteSelector() {
            @Nullable
            @Override
            public SvnRemoteSettings findMatchingEntry(@NotNull Collection candidates) {
                return null;
            }

            @Nullable
            @Override
            public BranchBinding resolveBranch(@NotNull SvnRemoteSettings location) {
                return null;
            }
        };
    }

    /** Git repositories have no shelves. */
    @NotNull
    @Override
    public ShelfList getShelfInfo() {
        return ShelfList.EMPTY;
    }

    // --- repositories ---

    /** The root repository of the log, null while it is not loaded. */
    @Nullable
    @Override
    public FileNode getFileNode() {
        return commit.getRootNode(false);
    }

    /** The local repositories the log shows. */
    @NotNull
    @Override
    public Set<FileNode> getRepoRoots() {
        return CommitSelection.fromNodes(commit.getLocalRoots());
    }

    /** The log selects no entries of the repository list. */
    @NotNull
    @Override
    public Set<StoredRepository> getFileNodes() {
        return Collections.emptySet();
    }

    /** The log shows no Mercurial repository graphs. */
    @NotNull
    @Override
    public Collection<RepositoryGraph> getRepositories() {
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public RepositoryGraph getGraph() {
        return null;
    }

    @Nullable
    @Override
    public RootedRepository getPath() {
        return commit.getRootNode(false);
    }

    /** The log has no Mercurial repository, so there is no repository information to give. */
    @NotNull
    @Override
    public Supplier<RepoInfo> getRepoInfo() {
        return () -> null;
    }

    /** The log's root repository, available while it is loaded; the log tells no local changes. */
    @NotNull
    @Override
    public WorkingCopyContext getRepoContext() {
        final boolean available = !isUnavailable();
        return new WorkingCopyContext() {
            @Override
            public boolean isAvailable() {
                return available;
            }

            @NotNull
            @Override
            public Set<RepoFlags> getFlags() {
                return RepoFlags.of();
            }

            @Nullable
            @Override
            public RevisionState getRevisionState() {
                return null;
            }
        };
    }

    /** A Git repository has no Mercurial working state. */
    @NotNull
    @Override
    public RepoState getRepoState() {
        return RepoState.NONE;
    }

    /** The log tells no state of the working tree. */
    @NotNull
    @Override
    public HeadStatus getStatus() {
        return new HeadStatus() {
            @Nullable
            @Override
            public RevisionState getHeadState() {
                return null;
            }

            @Override
            public boolean containsAny(@NotNull Set<ChangeKinds> kinds) {
                return false;
            }
        };
    }

    @NotNull
    @Override
    public WorkingTreeSelection getState() {
        return getSelection().withRepositoryEntry();
    }

    /**
     * The files selected in the files view, with the status their change in the selected commit
     * gives them; a conflicted working tree entry is in conflict.
     */
    @NotNull
    private List<CommitFileEntry> getSelectedFiles() {
        final FileNode root = commit.getRootNode(false);
        final List<CommitFileEntry> files = new ArrayList<>();
        if (root == null) {
            return files;
        }
        final Set<RepoPath> conflicts = new HashSet<>();
        for (ScanFilters entry : getSelection().getEntries()) {
            if (entry.getIndexStatus() == IndexStatus.CONFLICTED) {
                conflicts.add(entry.getPath());
            }
        }
        for (Object row : commit.getFileRows()) {
            final DiffLocation location = (DiffLocation) row;
            files.add(new CommitFileEntry(new DataSourceImpl(root, location.getPath()),
                                          conflicts.contains(location.getPath()) ? FileStatus.CONFLICT : toFileStatus(location.getChangeType())));
        }
        return files;
    }

    @NotNull
    private static FileStatus toFileStatus(@Nullable StatusKind change) {
        if (change == StatusKind.ADDED || change == StatusKind.RENAMED) {
            return FileStatus.ADDED;
        }
        if (change == StatusKind.COPIED) {
            return FileStatus.COPIED;
        }
        if (change == StatusKind.DELETED) {
            return FileStatus.REMOVED;
        }
        if (change == StatusKind.NOT_TRACKED) {
            return FileStatus.UNTRACKED;
        }
        return change != null ? FileStatus.MODIFIED : FileStatus.UNCHANGED;
    }

    /**
     * The log's root repository as the target of the actions that work on one repository, with
     * the branches selected in the branches view, and the window's host.
     */
    private final class Target implements ActionTarget {

        /**
         * The log's root with the folder selected in the files view's directory tree, else its one
         * selected file, else the root directory while branches are selected; null while none of
         * them is selected or the root is not loaded.
         */
        @Nullable
        @Override
        public BranchStatusHolder getSelection() {
            final FileNode root = commit.getRootNode(false);
            if (root == null) {
                return null;
            }
            final LogLocation folder = commit.getTreeSelection().getSingleItem();
            final DiffLocation file = commit.getOnlyFileRow();
            if (folder == null && file == null && LogActionContext.this.getSelection(true).getSelectedItems().isEmpty()) {
                return null;
            }
            final RepoPath path = folder != null ? folder.getPath() : file != null && file.getPath() != null ? file.getPath() : RepoPath.ROOT;
            final DataSource tree = new DataSourceImpl(root, path);
            return new BranchStatusHolder() {
                @Nullable
                @Override
                public FileNode getFileNode() {
                    return root;
                }

                @NotNull
                @Override
                public DataSource getTree() {
                    return tree;
                }

                @NotNull
                @Override
                public BranchSelection getBranchInfo(boolean remote) {
                    final BranchSelection selection = LogActionContext.this.getSelection(remote);
                    return selection != null ? selection : BranchSelection.empty(remote);
                }
            };
        }

        /** The selected commit. */
        @Nullable
        @Override
        public Object getItem() {
            return commit.getCommit();
        }

        @Nullable
        @Override
        public RepositoryGraph getGraph() {
            return null;
        }

        @NotNull
        @Override
        public BrowserState getBrowserState() {
            return LogActionContext.this.getBrowserState();
        }

        @NotNull
        @Override
        public DialogParent getDialogParent() {
            return LogActionContext.this.getDialogParent();
        }

        @NotNull
        @Override
        public OperationHost getOperationHost() {
            return LogActionContext.this.getOperationHost();
        }

        @Override
        public void showMessage(@NotNull String message) {
            LogActionContext.this.showMessage(message);
        }
    }
}
