package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.MainSettings;
import com.miratra.norterex.WorkspaceServices;

/**
 * The "files" pane of a repository tab with its tool bar: it shows the files of the repository
 * the tab's selection is on, filtered by the tab's file filter, and keeps the node the tool bar's
 * actions apply to and the context they come from.
 */
public final class ToolbarBinder extends FocusablePane {

    @NotNull
    private final RepositoryTreeTable repositoryTree;
    @NotNull
    private final FilteredFileModel fileFilter;
    @NotNull
    private final WorkspaceServices workspace;
    @NotNull
    private final MainSettings settings;
    @NotNull
    private final ChangesTab changesTab;
    @Nullable
    private ActionContext context;
    @Nullable
    private ModelNode node;
    @Nullable
    private ControlWrapper toolBar;
    @Nullable
    private FileTable table;
    /** Set while the pane shows new rows, whose selection is not the user's. */
    private boolean showing;
    /** The paths of the files selected last, selected again when a refresh read while under way left them out and a later one lists them. */
    @NotNull
    private Set<RepoPath> chosen = new HashSet<>();
    /** The paths of the rows shown when the files were chosen, in their order. */
    @NotNull
    private List<RepoPath> chosenAmong = new ArrayList<>();

    public ToolbarBinder(@NotNull RepositoryTreeTable repositoryTree, @NotNull FilteredFileModel fileFilter, @NotNull WorkspaceServices workspace,
                         @NotNull MainSettings settings, @NotNull FocusGroupTracker tracker, @NotNull ChangesTab changesTab) {
        super("files", "Files", tracker);
        this.repositoryTree = repositoryTree;
        this.fileFilter = fileFilter;
        this.workspace = workspace;
        this.settings = settings;
        this.changesTab = changesTab;
        repositoryTree.setFileSelection(this::getSelectedEntries);
        changesTab.setFiles(this);
    }

    /** The node the tool bar's actions apply to, null without a single selected repository. */
    @Nullable
    public ModelNode getState() {
        return node;
    }

    /** The files selected in the pane, as entries of the node's repository. */
    @NotNull
    public List<CommitFileEntry> getSelectedFiles() {
        final List<CommitFileEntry> files = new ArrayList<>();
        if (node == null || table == null || table.isDisposed()) {
            return files;
        }
        for (Object row : table.getSelection()) {
            final FileEntry entry = (FileEntry) row;
            files.add(new CommitFileEntry(new DataSourceImpl(node, entry.getPath()), entry.getStatus()));
        }
        return files;
    }

    /** The working tree entries of the files selected in the pane, as the status scan found them, for the compare of the changes. */
    @NotNull
    public List getSelectedEntries() {
        final List entries = new ArrayList();
        if (node != null && table != null && !table.isDisposed()) {
            for (Object row : table.getSelection()) {
                final NodeInfo entry = ((StateRow) row).entry;
                entries.add(entry instanceof ScanFilters ? entry : new SelectedEntry(node, entry));
            }
        }
        return entries;
    }

    /**
     * Selects the next (delta 1) or previous (-1) modified file from the one selected, as the first commit's Mercurial
     * changes step through their table, and gives its entry; null when there is none.
     */
    @Nullable
    Object seekFile(int delta) {
        if (table == null || table.isDisposed() || table.getSelection().size() != 1) {
            return null;
        }
        final List rows = table.getRows();
        for (int row = rows.indexOf(table.getSelection().get(0)) + delta; row >= 0 && row < rows.size(); row += delta) {
            if (((FileEntry) rows.get(row)).getStatus() == FileStatus.MODIFIED) {
                table.selectObject(rows.get(row));
                return getSelectedEntries().get(0);
            }
        }
        return null;
    }

    /** Shows the files of the node, or none without a node; files selected before stay selected. */
    public void setNode(@Nullable ModelNode node) {
        this.node = node;
        if (table != null && !table.isDisposed()) {
            final Set<RepoPath> selected = table.getSelection().isEmpty() ? chosen : selectedPaths(table);
            final List rows = node != null ? collectFiles(node) : new ArrayList();
            // The View menu's toggles: the files the options of the file filter leave out are not shown.
            final ViewOptions options = fileFilter.getFilterState().getOptions();
            rows.removeIf(row -> !isShown((StateRow) row, options));
            final List kept = new ArrayList();
            for (Object row : rows) {
                if (selected.contains(((FileEntry) row).getPath())) {
                    kept.add(row);
                }
            }
            showing = true;
            try {
                table.setRows(rows);
                if (kept.isEmpty() && table.getSelection().isEmpty() && chosen.size() == 1) {
                    // a read while under way lost the chosen file: the table's rule, the row that took the place of
                    // the one selected that left, is applied to the rows shown when it was chosen
                    final List<RepoPath> before = new ArrayList<>(chosenAmong);
                    final int place = before.indexOf(chosen.iterator().next());
                    if (place >= 0 && before.remove(place) != null && !table.getRows().isEmpty() && before.equals(paths(table.getRows()))) {
                        kept.add(table.getRows().get(Math.min(place, table.getRows().size() - 1)));
                    }
                }
                if (!kept.isEmpty()) {
                    table.selectItems(kept);
                }
                if (!table.getSelection().isEmpty()) {
                    chosen = selectedPaths(table);
                    chosenAmong = paths(table.getRows());
                }
            } finally {
                showing = false;
            }
        }
    }

    @NotNull
    private static List<RepoPath> paths(@NotNull List rows) {
        final List<RepoPath> paths = new ArrayList<>();
        for (Object row : rows) {
            paths.add(((FileEntry) row).getPath());
        }
        return paths;
    }

    @NotNull
    private static Set<RepoPath> selectedPaths(@NotNull FileTable table) {
        return new HashSet<>(paths(table.getSelection()));
    }

    /** The first conflicted file of the node's repository, as the pane lists it; null without one. */
    @Nullable
    static IndexStatusHolder findConflict(@NotNull ModelNode node) {
        for (Object row : collectFiles(node)) {
            if (((StateRow) row).entry.getIndexStatus() == IndexStatus.conflicted) {
                return new SelectedEntry(node, ((StateRow) row).entry);
            }
        }
        return null;
    }

    /**
     * The files (changed, untracked, unchanged and ignored) of the node's repository, as the last refresh of its model
     * found them, with their paths relative to the repository.
     */
    @NotNull
    private static List collectFiles(@NotNull ModelNode node) {
        final List rows = new ArrayList();
        final RepoModel model = node.getRepoModel();
        if (model == null) {
            return rows;
        }
        final RepoPath key = node.getKey();
        for (Object item : ProgressTracker.getItems(ProgressTracker.of(model.getTree()))) {
            if (!(item instanceof NodeInfo)) {
                continue;
            }
            final NodeInfo entry = (NodeInfo) item;
            final RepoPath path = entry.getPath();
            // a rename's target tells its source; the source is a row of its own, as removed
            final RenameInfo rename = entry.getRenameInfo();
            if (!key.isPrefixOf(path)) {
                continue;
            }
            final FileStatus status = toFileStatus(entry.getWorkTreeStatus(), entry.getIndexStatus());
            rows.add(new StateRow(PathResolver.resolve(model.getPath(), path), path.relativizeOrThrow(key), status,
                                  rename != null && !rename.isRenameSource() ? (entry.getIndexStatus() == IndexStatus.added ? "Renamed" : "Renamed (untracked)") + " from "
                                                   + RepoPath.fromAbsolute(rename.getSourceName()).getUnrootedPath()
                                                 : describeState(entry.getWorkTreeStatus(), entry.getIndexStatus()), entry));
        }
        return rows;
    }

    /** Whether the options show the file: from a subdirectory, untracked, unchanged, ignored, a rename's source, assumed unchanged or skipped. */
    private static boolean isShown(@NotNull StateRow row, @NotNull ViewOptions options) {
        final WorkingTreeStatusType workTree = row.entry.getWorkTreeStatus();
        final RenameInfo rename = row.entry.getRenameInfo();
        return (options.isRecursive() || row.getPath().getComponents().length <= 1)
               && (options.isShowUnversionedFiles() || workTree != WorkingTreeStatusType.UNKNOWN)
               && (options.isShowUnchangedAssumed() || !WorkingTreeStatusType.ASSUMED_SET.contains(workTree))
               && (options.isShowSkipped() || workTree != WorkingTreeStatusType.SKIPPED)
               && (options.isShowIgnoredFiles() || row.getStatus() != FileStatus.IGNORED)
               && (options.isShowRenameSources() || rename == null || !rename.isRenameSource())
               && (options.isShowUnchangedFiles() || row.getStatus() != FileStatus.UNCHANGED);
    }

    /** The status of a file from its working tree and index states, as the status scan tells them. */
    @NotNull
    private static FileStatus toFileStatus(@Nullable WorkingTreeStatusType workTree, @Nullable IndexStatus index) {
        if (index == IndexStatus.conflicted) {
            return FileStatus.CONFLICT;
        }
        if (workTree == WorkingTreeStatusType.UNKNOWN) {
            return FileStatus.UNTRACKED;
        }
        if (index == IndexStatus.removed) {
            return FileStatus.REMOVED;
        }
        if (workTree == WorkingTreeStatusType.MISSING) {
            return FileStatus.MISSING;
        }
        if (index == IndexStatus.added) {
            return FileStatus.ADDED;
        }
        // an ignored file is in no index, an unchanged one as in the index and HEAD
        if (workTree == WorkingTreeStatusType.UNCHANGED && !IndexStatus.isChanged(index)) {
            return index == null ? FileStatus.IGNORED : FileStatus.UNCHANGED;
        }
        return FileStatus.MODIFIED;
    }

    /**
     * The State column's text, as the state column of the first commit's file tables tells it: a
     * conflict or a removal from the index alone, a staged change before the working tree's.
     */
    @Nullable
    static String describeState(@Nullable WorkingTreeStatusType workTree, @Nullable IndexStatus index) {
        if (index == IndexStatus.conflicted || index == IndexStatus.removed) {
            return index.toString();
        }
        final String staged = index == IndexStatus.modified ? "Staged" : IndexStatus.isChanged(index) ? index.toString() : null;
        final String work = workTree == WorkingTreeStatusType.UNKNOWN ? IndexStatusType.UNTRACKED.toString()
                            : workTree == WorkingTreeStatusType.UNCHANGED && index == null ? IndexStatusType.IGNORED.toString()
                            : workTree == null || workTree == WorkingTreeStatusType.UNCHANGED ? null : workTree.toString();
        return staged == null ? work : work == null ? staged : staged + " " + work;
    }

    /** A row of the files pane, with its State column's text. */
    private static final class StateRow extends FileEntry {
        @Nullable
        private final String state;
        /** The status scan's entry of the file. */
        @NotNull
        private final NodeInfo entry;

        StateRow(@NotNull java.nio.file.Path fullPath, @NotNull RepoPath path, @NotNull FileStatus status, @Nullable String state, @NotNull NodeInfo entry) {
            super(fullPath, path, status, toFileState(status), null, null);
            this.state = state;
            this.entry = entry;
        }
    }

    /**
     * A file of the pane as a working tree entry: its staged change, and its working tree state as
     * the index status type of a plain file. As a selected change it is of its repository's HEAD
     * and tracks nothing.
     */
    private static final class SelectedEntry implements IndexStatusHolder, BranchItem, SourceItem {
        @NotNull
        private final ModelNode node;
        @NotNull
        private final NodeInfo entry;
        /** For a submodule (the model keeps a node state at its path, a file has none), its entry as the main window's scan gives it. */
        @Nullable
        private final WorkingTreeEntry submodule;

        SelectedEntry(@NotNull ModelNode node, @NotNull NodeInfo entry) {
            this.node = node;
            this.entry = entry;
            final RepoModel model = node.getRepoModel();
            this.submodule = model != null && model.getTree().findNode(entry.getPath()) instanceof ModelState
                             ? WorkingTreeEntry.create(entry.getPath(), entry.getPath(), new FileTreeRoot(node), FileModeInfo.SUBMODULE, null, null,
                                                       entry.getWorkTreeStatus(), LfsLockState.NONE, null, true, 0L, 0L) : null;
        }

        @Nullable
        @Override
        public IndexStatus getIndexStatus() {
            return entry.getIndexStatus();
        }

        @Nullable
        @Override
        public IndexStatusType getIndexStatusType() {
            final WorkingTreeStatusType workTree = entry.getWorkTreeStatus();
            return workTree == WorkingTreeStatusType.MODIFIED ? IndexStatusType.MODIFIED
                   : workTree == WorkingTreeStatusType.UNKNOWN ? IndexStatusType.UNTRACKED
                   : workTree == WorkingTreeStatusType.MISSING ? IndexStatusType.MISSING : IndexStatusType.UNCHANGED;
        }

        @Nullable
        @Override
        public IndexStatusType getStatusType() {
            return getIndexStatusType();
        }

        @NotNull
        @Override
        public RepoNode getNode() {
            return new FileSource(node, entry.getPath());
        }

        /** A file of the working tree is not merged from a ref of its own. */
        @Nullable
        @Override
        public RefName getMergeTarget() {
            return null;
        }

        /** A plain file has no working tree status of its own, a submodule has. */
        @Nullable
        @Override
        public WorkingTreeStatusType getWorkingTreeStatus() {
            return submodule != null ? submodule.getWorkingTreeStatus() : null;
        }

        @Nullable
        @Override
        public StatusFlags getFlags() {
            return null;
        }

        @Nullable
        @Override
        public StatusFlag getStatusFlag() {
            return null;
        }

        @Nullable
        @Override
        public RenameInfo getRenameInfo() {
            return entry.getRenameInfo();
        }

        @NotNull
        @Override
        public RepoPath getPath() {
            return entry.getPath();
        }

        @Override
        public RepoPath getKey() {
            return entry.getPath();
        }

        @NotNull
        @Override
        public String getName() {
            return entry.getPath().getName();
        }

        @NotNull
        @Override
        public RepoPath getTargetKey() {
            return entry.getPath();
        }

        @NotNull
        @Override
        public RootedRepository getItem() {
            return node;
        }

        /** A rename's target: its source, which the pane's "Renamed from" tells. */
        @Nullable
        @Override
        public RepoPath getOldPath() {
            final RenameInfo rename = entry.getRenameInfo();
            return rename != null && !rename.isRenameSource() ? RepoPath.resolve(node.getKey(), RepoPath.fromAbsolute(rename.getSourceName())) : null;
        }

        /** The kind of the file's change: the staged one, else the modification or removal in the working tree. */
        @NotNull
        @Override
        public IndexStatus getKind() {
            final WorkingTreeStatusType workTree = entry.getWorkTreeStatus();
            return IndexStatus.isChanged(entry.getIndexStatus()) ? entry.getIndexStatus() : workTree == WorkingTreeStatusType.MODIFIED ? IndexStatus.modified
                   : workTree == WorkingTreeStatusType.MISSING ? IndexStatus.removed : IndexStatus.unchanged;
        }

        @NotNull
        @Override
        public FileNode getRepository() {
            return node;
        }

        @NotNull
        @Override
        public GitRef getRef() {
            return GitRef.HEAD;
        }

        @Nullable
        @Override
        public TrackingInfo getTracking() {
            return null;
        }

        /** The file, under its name. */
        @NotNull
        @Override
        public BranchInfo getBranch() {
            return new BranchInfo() {
                @Override
                public BookmarkRequest getName() {
                    return new BookmarkRequest(entry.getPath().getName());
                }

                @Override
                public List getHeads() {
                    return Collections.emptyList();
                }

                @Override
                public int getCount() {
                    return 0;
                }

                @Override
                public Boolean getInactiveState() {
                    return null;
                }

                @Override
                public boolean isHidden() {
                    return false;
                }
            };
        }

        @Nullable
        @Override
        public EntryStatus getEntryStatus() {
            return null;
        }

        @Nullable
        @Override
        public CommitId getHeadId() {
            return null;
        }

        @Nullable
        @Override
        public CommitId getWorkTreeId() {
            return null;
        }

        @Nullable
        @Override
        public SubmoduleState getSubmoduleState() {
            return submodule != null ? submodule.getSubmoduleState() : null;
        }

        @Nullable
        @Override
        public SubmoduleInfo getSubmodule() {
            return submodule != null ? submodule.getSubmodule() : null;
        }

        @NotNull
        @Override
        public DataSource getSelection() {
            return getDataSource();
        }

        @NotNull
        @Override
        public FileDataSource getDataSource() {
            return new FileSource(node, entry.getPath());
        }

        /** The file is compared at its own path; a rename's target, as the HEAD side, at its source's. */
        @NotNull
        @Override
        public FileLocation getLocation() {
            final RepoPath oldPath = getOldPath();
            return new FileLocation() {
                @Override
                public boolean isExcluded() {
                    return oldPath == null;
                }

                @NotNull
                @Override
                public RepoPath getPath() {
                    return oldPath != null ? oldPath : entry.getPath();
                }
            };
        }
    }

    /** A file of the node's working tree, with the node's directory as Git context. */
    private static final class FileSource extends DataSourceImpl implements FileDataSource, RepoNode {
        FileSource(@NotNull RootedRepository repository, @NotNull RepoPath path) {
            super(repository, path);
        }

        @NotNull
        @Override
        public GitContext getGitContext() {
            return new FilePath(getRepository().getPath());
        }
    }

    /** A new file, untracked or added, shows as added; a removed one as removed; an unchanged or ignored one as clean; others as modified. */
    @NotNull
    private static FileState toFileState(@NotNull FileStatus status) {
        if (status == FileStatus.UNCHANGED || status == FileStatus.IGNORED) {
            return FileState.Clean;
        }
        if (status == FileStatus.ADDED || status == FileStatus.UNTRACKED) {
            return FileState.Added;
        }
        if (status == FileStatus.REMOVED || status == FileStatus.MISSING) {
            return FileState.Removed;
        }
        return FileState.Modified;
    }

    /** Fills the tool bar with the view toggles of the files, run in the context. */
    public void bind(@NotNull ActionContext context) {
        this.context = context;
        if (toolBar != null) {
            final ActionGroup group = new ActionGroup();
            group.add(CommandIds.viewRecursive);
            group.addSeparator(false);
            group.add(CommandIds.viewUnchanged);
            group.add(CommandIds.viewUnversioned);
            group.add(CommandIds.viewIgnored);
            toolBar.fill(group, context);
        }
        final ActionBase showChanges = context.getAction(CommandIds.showChanges);
        if (table != null && showChanges != null) {
            // A double click on a file shows its changes, as it does in the log window's files.
            table.addDefaultAction(showChanges);
        }
    }

    /** Gives the files their context menu. */
    public void setMenu(@NotNull MenuSource menu) {
        if (table != null) {
            table.setRowActionHandler(menu);
        }
    }

    @Nullable
    public ActionContext getContext() {
        return context;
    }

    @NotNull
    public FilteredFileModel getFileFilter() {
        return fileFilter;
    }

    /** The table of the files, null before the pane's control is made. */
    @Nullable
    FileTable getTable() {
        return table;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite composite) {
        toolBar = ControlWrapper.create(composite);
        return toolBar.getControl();
    }

    @Override
    public boolean isMaximizable() {
        return true;
    }

    @NotNull
    @Override
    protected Control buildControl(@NotNull Composite composite) {
        final BorderedComposite border = BorderedComposite.createThemedAlt(composite);
        final FileTable files = new FileTable(true, border.getContainer());
        files.setAutoSizeColumns(false);
        files.addColumn(new NameColumn(), true, 200);
        files.setColumnVisible(new FileDirectoryColumn(), true);
        files.setColumnVisible(new FileExtensionColumn(), true);
        files.setColumnVisible(new TextValueColumn<Object>("State") {
            @Nullable
            @Override
            protected String getText(@NotNull Object row) {
                return row instanceof StateRow ? ((StateRow) row).state : null;
            }
        }, true);
        files.setPreferredSize(new Point(200, 100));
        files.setFilterProvider(new NameFilterFunction(workspace.getRepository().uiPreferences(), true));
        // A refresh gives new rows: they are the same when their paths are, so the row taking the place of a selected one that left is selected.
        files.setRowEquality((first, second) -> ((FileEntry) first).getPath().equals(((FileEntry) second).getPath()));
        files.setStateKey(workspace.getRemoteConfig().createTableSettings().getStrings().get("project.files.git"));
        // The actions on the selected files and the changes pane follow the selection of the table.
        files.addSelectionListener(() -> {
            final BranchPanelModel controller = repositoryTree.getController();
            if (!showing) {
                chosen = selectedPaths(files);
                chosenAmong = paths(files.getRows());
            }
            if (!showing && controller != null) {
                controller.refresh();
            }
            changesTab.showSelection(getSelectedEntries());
        });
        this.table = files;
        return border.getBorderedComposite();
    }

    @Override
    protected Set getFocusableControls() {
        final Set<Control> controls = new LinkedHashSet<>();
        if (table != null) {
            controls.add(table.getControl());
        }
        return controls;
    }

    @Override
    protected Set getExtraFocusControls() {
        return toolBar != null ? Collections.singleton(toolBar.getControl()) : Collections.emptySet();
    }
}
