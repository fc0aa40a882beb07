package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action context of a Mercurial project window: what its actions work on and with. The
 * selection comes from the window's views (the repositories of the directories tree and the files
 * of the files table through the window's repository model, the refs and shelves of the branches
 * view, the outgoing commits), the host from the window's action catalog, and the registered actions from the window's
 * action registry once it is bound. The window creates it when it opens; its listeners (the
 * actions) hear of every change of the window's selection.
 * <p>
 * The window has no Git selection: no Git branches, SVN remotes or Git repository nodes are ever
 * selected in it.
 */
public final class HgActionContext extends GenericNode implements GraphSelection {
    @NotNull
    private final ViewActions viewActions;
    @NotNull
    private final RefGraph branchesView;
    @NotNull
    private final HgOutgoingCommitsView outgoingView;
    @NotNull
    private final RepositoryPanel panel;
    @NotNull
    private final HgContext hgContext;
    @NotNull
    private final ActionCatalog host;
    @NotNull
    private final Target target = new Target();
    private final List<RowSelectionListener> rowListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private ActionMap actions;

    public HgActionContext(@NotNull ViewActions viewActions, @NotNull RefGraph branchesView, @NotNull HgOutgoingCommitsView outgoingView,
                           @NotNull RepositoryPanel panel, @NotNull HgContext hgContext) {
        this.viewActions = viewActions;
        this.branchesView = branchesView;
        this.outgoingView = outgoingView;
        this.panel = panel;
        this.hgContext = hgContext;
        this.host = panel.getActionCatalog();
        viewActions.addListener((ContextListener) this::fireChanged);
        addListener(target::fireChanged);
        // The commit actions follow the selection of the outgoing commits.
        outgoingView.getCommitTable().addListener((RowSelectionListener) this::fireChanged);
        // A click selects rows in the table without telling the table's row listeners.
        outgoingView.getCommitTable().getControl().addListener(SWT.Selection, e -> fireChanged());
        // The branch actions follow the selection of the branches view; a change after the
        // window's repository tree is disposed is skipped (as the Git project window's model skips it).
        branchesView.addListener(changed -> {
            if (!viewActions.getDirectoryView().getControl().isDisposed()) {
                fireChanged();
            }
        });
        final FileTable files = viewActions.getFileView();
        if (files != null) {
            files.addSelectionListener(() -> {
                for (RowSelectionListener listener : rowListeners) {
                    listener.rowSelectionChanged();
                }
                fireChanged();
            });
        }
    }

    /** The window's registry, whose actions this context gives; bound once it is built. */
    void bind(@NotNull ActionMap actions) {
        this.actions = actions;
        fireChanged();
    }

    /** The repository model of the window, which the tool bar's actions work on. */
    @NotNull
    public ViewActions getRepositoryModel() {
        return viewActions;
    }

    @Override
    public boolean isBusy() {
        return viewActions.isBusy();
    }

    // --- registered actions ---

    @Nullable
    @Override
    public ActionBase getAction(@NotNull Action action) {
        final ActionMap map = actions;
        return map != null ? map.getAction(action) : null;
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
        return host.getOperationHost();
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return host.getDialogParent();
    }

    @NotNull
    @Override
    public DialogOptions getDialogOptions() {
        return host.getDialogOptions();
    }

    @NotNull
    @Override
    public Display getDisplay() {
        return host.getDisplay();
    }

    @NotNull
    @Override
    public TaskQueue getTaskQueue() {
        return host.getTaskQueue();
    }

    @NotNull
    @Override
    public OperationHost getOperationHost() {
        return host.getOperationHost();
    }

    @NotNull
    @Override
    public FileActionHandler getBrowserService() {
        return host.getBrowserService();
    }

    @Override
    public void showMessage(@NotNull String message) {
        Dialogs.showInfo(null, "Mercurial", message, null, false, getDialogParent());
    }

    /** Whether the window's command queue is working. */
    @Override
    public boolean isRunning() {
        return panel.hasRunningTasks();
    }

    /** The selected repository cannot be used while none is selected, it is not loaded yet (not valid) or the window is busy. */
    @Override
    public boolean isUnavailable() {
        final RepositoryGraph graph = getGraph();
        return graph == null || graph.getValidity() != RootValidity.VALID || viewActions.isBusy();
    }

    // --- selection ---

    /**
     * The working tree entries selected in the files table; a Mercurial window shows no Git
     * repository node.
     */
    @NotNull
    @Override
    public WorkingTreeSelection getSelection() {
        final List<ScanFilters> entries = new ArrayList<>();
        for (Object file : viewActions.getSelectedFiles()) {
            if (file instanceof ScanFilters) {
                entries.add((ScanFilters) file);
            }
        }
        return new WorkingTreeSelection() {
            @NotNull
            @Override
            public List<ScanFilters> getEntries() {
                return entries;
            }

            @Nullable
            @Override
            public ScanNode getNode() {
                return null;
            }
        };
    }

    /** The window shows no Git branches, so none are selected. */
    @Nullable
    @Override
    public BranchSelection getSelection(boolean includeRemotes) {
        return BranchSelection.empty(includeRemotes);
    }

    /** The graphs of the selected repositories. */
    @NotNull
    @Override
    public Set getSelectedItems() {
        return new LinkedHashSet(viewActions.getRepositories());
    }

    /**
     * A repository root is the selected revision while no file of the files table is selected;
     * a root in a merge, rebase, cherry-pick or unshelve has the states Commit continues these in.
     */
    @NotNull
    @Override
    public RevisionSelectionState getSelectionState() {
        final RevisionState revision = viewActions.getRevisionState();
        final boolean revisionMode = revision != null && viewActions.getSelectedFiles().isEmpty();
        final RepositoryState state = viewActions.getRepositoryState();
        final boolean continuable = revisionMode && state != RepositoryState.NORMAL && !state.isCloning();
        return new RevisionSelectionState() {
            @Override
            public boolean isRevisionMode() {
                return revisionMode;
            }

            @NotNull
            @Override
            public Set<RepoStates> getStates() {
                return continuable ? RepoStates.setOf(RepoStates.STATE_1, RepoStates.STATE_4) : EnumSet.noneOf(RepoStates.class);
            }

            @Nullable
            @Override
            public RevisionState getRevisionState() {
                return revisionMode ? revision : null;
            }
        };
    }

    /**
     * The files selected in the files table: their common status (null when it differs), and the
     * single selected file as the one to solve conflicts of. Working tree files are editable.
     */
    @NotNull
    @Override
    public LogFileSelection getLogFileSelection() {
        final List<CommitInfo> commits = new ArrayList<>();
        for (Object file : viewActions.getSelectedFiles()) {
            if (file instanceof CommitInfo) {
                commits.add((CommitInfo) file);
            }
        }
        return new LogFileSelection() {
            @NotNull
            @Override
            public List<CommitInfo> getCommits() {
                return commits;
            }

            /** The working tree files of the selected changes, which Delete deletes and two of which Compare compares. */
            @NotNull
            @Override
            public List getRevisions() {
                return commits.stream().map(CommitInfo::getDataSource).collect(Collectors.toList());
            }

            @Nullable
            @Override
            public FileStatus getStatus() {
                FileStatus status = null;
                for (CommitInfo commit : commits) {
                    if (status != null && status != commit.getStatus()) {
                        return null;
                    }
                    status = commit.getStatus();
                }
                return status;
            }

            @Nullable
            @Override
            public DataSource getConflictSource() {
                return commits.size() == 1 && commits.get(0) instanceof HgFileChange
                        ? ((HgFileChange) commits.get(0)).getSource() : null;
            }

            @Override
            public boolean isEditable() {
                return true;
            }
        };
    }

    /**
     * The commits selected in the outgoing commits: the single selected one, and why a selected
     * commit can't be modified, if one can't.
     */
    @NotNull
    @Override
    public CommitSelection getCommitSelection() {
        final List commits = outgoingView.getTreeModel().getCommits();
        String reason = null;
        for (Object commit : commits) {
            if (reason == null && commit instanceof JournalCommit) {
                reason = ((JournalCommit) commit).getModifyBlockReason();
            }
        }
        final EditableCommit single = commits.size() == 1 && commits.get(0) instanceof EditableCommit ? (EditableCommit) commits.get(0) : null;
        final String blockReason = reason;
        return new CommitSelection() {
            @Nullable
            @Override
            public EditableCommit getCommit() {
                return single;
            }

            @Nullable
            @Override
            public String getBlockReason() {
                return blockReason;
            }
        };
    }

    /** The commits selected in the outgoing commits (the Journal), whose messages or ids Copy Message and Copy ID copy. */
    @NotNull
    @Override
    public Selection getRowSelection() {
        return new Selection(outgoingView.getTreeModel().getCommits());
    }

    /**
     * The changed files selected in the files table, of the repository selected in the directories
     * tree.
     */
    @NotNull
    @Override
    public FileSelection getFileSelection() {
        final RepositoryGraph graph = getGraph();
        final List<CommitFileEntry> files = new ArrayList<>();
        CommitInfo single = null;
        for (Object file : viewActions.getSelectedFiles()) {
            if (file instanceof HgFileChange) {
                final HgFileChange change = (HgFileChange) file;
                files.add(new CommitFileEntry(change.getSource(), change.getStatus()));
                single = files.size() == 1 ? change : null;
            }
        }
        final DataSource repository = graph != null ? new DataSourceImpl(graph, RepoPath.ROOT) : null;
        return new FileSelection(repository, files, single, !files.isEmpty());
    }

    /**
     * The refs, bookmarks and shelves selected in the branches view, while that view has the focus
     * (as the log window's ViewState keeps it); empty otherwise.
     */
    @NotNull
    @Override
    public BrowserState getBrowserState() {
        return "branches".equals(viewActions.getFocusedView()) ? branchesView.getModel() : BrowserState.EMPTY;
    }

    @NotNull
    @Override
    public ActionTarget getSelectionTarget() {
        return target;
    }

    /** The target of the selected repository, null while not exactly one is selected. */
    @Nullable
    @Override
    public ActionTarget getTarget() {
        return getGraph() != null ? target : null;
    }

    /** The single branch selected in the branches view. */
    @Nullable
    @Override
    public BranchNode getBranchNode() {
        return getBrowserState().getSingleBranch();
    }

    @NotNull
    @Override
    public Supplier<BranchSelection> getBranchHolder() {
        return () -> getSelection(true);
    }

    /** The window has no SVN remotes to choose from. */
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

    /** The shelves of the repository shown in the branches view. */
    @NotNull
    @Override
    public ShelfList getShelfInfo() {
        return branchesView.getShelves();
    }

    // --- repositories ---

    /** Mercurial repositories are no Git repository nodes. */
    @Nullable
    @Override
    public FileNode getFileNode() {
        return null;
    }

    @NotNull
    @Override
    public Set<FileNode> getRepoRoots() {
        return Collections.emptySet();
    }

    /** The repositories selected in the repository list. */
    @NotNull
    @Override
    public Set<StoredRepository> getFileNodes() {
        return new LinkedHashSet<StoredRepository>(viewActions.getState().getRefs());
    }

    @NotNull
    @Override
    public Collection<RepositoryGraph> getRepositories() {
        return viewActions.getRepositories();
    }

    /** The graph of the single selected repository. */
    @Nullable
    @Override
    public RepositoryGraph getGraph() {
        final Set<RepositoryGraph> graphs = viewActions.getRepositories();
        return graphs.size() == 1 ? graphs.iterator().next() : null;
    }

    @Nullable
    @Override
    public Object getSelectedGraph() {
        return getGraph();
    }

    @Nullable
    @Override
    public RootedRepository getPath() {
        return getGraph();
    }

    @NotNull
    @Override
    public Supplier<RepoInfo> getRepoInfo() {
        return hgContext::getRepoInfo;
    }

    /** The working copy of the selected repository: its local changes, and its root's state while no file is selected. */
    @NotNull
    @Override
    public WorkingCopyContext getRepoContext() {
        final RevisionState root = viewActions.getRevisionState();
        final RevisionState revision = getSelectionState().getRevisionState();
        final boolean available = !isUnavailable();
        return new WorkingCopyContext() {
            @Override
            public boolean isAvailable() {
                return available;
            }

            @NotNull
            @Override
            public Set<RepoFlags> getFlags() {
                // Mercurial has no index, so nothing is ever staged.
                return isDirty(root, EnumSet.of(ChangeKinds.DIRTY)) ? RepoFlags.of(RepoFlags.WORKING) : RepoFlags.of();
            }

            @Nullable
            @Override
            public RevisionState getRevisionState() {
                return revision;
            }
        };
    }

    /**
     * Reads the working state (parents, tip, branch, merge and rebase state) of the selected
     * repository; exactly one repository must be selected.
     */
    @NotNull
    @Override
    public RepoState getRepoState() {
        // The selected root, also while a refresh has not yet given its tree a root again.
        final Set roots = viewActions.getSelectedRepositories();
        final Path root = (Path) Assertions.notNull(roots.size() == 1 ? roots.iterator().next() : null);
        final LocalHgRepository repository = panel.host.getRepositoryPool().getRepository(root);
        try {
            repository.openDefault();
            return repository.getRepoState();
        }
        finally {
            repository.register();
        }
    }

    @NotNull
    @Override
    public HeadStatus getStatus() {
        final RevisionState head = viewActions.getRevisionState();
        return new HeadStatus() {
            @Nullable
            @Override
            public RevisionState getHeadState() {
                return head;
            }

            @Override
            public boolean containsAny(@NotNull Set<ChangeKinds> kinds) {
                return isDirty(head, kinds);
            }
        };
    }

    @NotNull
    @Override
    public WorkingTreeSelection getState() {
        return getSelection();
    }

    // --- graph selection ---

    @NotNull
    @Override
    public List getItems() {
        return viewActions.getSelectedFiles();
    }

    @Override
    public void addRowSelectionListener(@NotNull RowSelectionListener listener) {
        rowListeners.add(listener);
    }

    /** A root whose subtree holds changes is dirty. */
    private static boolean isDirty(@Nullable RevisionState root, @NotNull Set<ChangeKinds> kinds) {
        return root != null && kinds.contains(ChangeKinds.DIRTY) && root.getReach() != ReachType.NONE;
    }

    /**
     * The selected repository as the target of the actions that work on one repository: its
     * graph, the refs selected in the branches view, and the window's host.
     */
    private final class Target extends GenericNode implements ActionTarget {

        /** The root of the selected repository; null while not exactly one is selected. */
        @Nullable
        @Override
        public BranchStatusHolder getSelection() {
            final RepositoryGraph graph = getGraph();
            if (graph == null) {
                return null;
            }
            final DataSource tree = new DataSourceImpl(graph, RepoPath.ROOT);
            return new BranchStatusHolder() {
                @Nullable
                @Override
                public FileNode getFileNode() {
                    return null;
                }

                @NotNull
                @Override
                public DataSource getTree() {
                    return tree;
                }

                @NotNull
                @Override
                public BranchSelection getBranchInfo(boolean remote) {
                    return BranchSelection.empty(remote);
                }
            };
        }

        @Nullable
        @Override
        public Object getItem() {
            return getGraph();
        }

        @Nullable
        @Override
        public RepositoryGraph getGraph() {
            return HgActionContext.this.getGraph();
        }

        @NotNull
        @Override
        public BrowserState getBrowserState() {
            return HgActionContext.this.getBrowserState();
        }

        @NotNull
        @Override
        public DialogParent getDialogParent() {
            return HgActionContext.this.getDialogParent();
        }

        @NotNull
        @Override
        public OperationHost getOperationHost() {
            return HgActionContext.this.getOperationHost();
        }

        @Override
        public void showMessage(@NotNull String message) {
            HgActionContext.this.showMessage(message);
        }

        @Override
        public boolean isBusy() {
            return HgActionContext.this.isBusy();
        }
    }
}
