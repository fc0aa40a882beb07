/*
 * Keeps the state behind a file list: the files of one commit or of the working tree, the toggles
 * that decide which are listed, a directory tree that narrows the list, and the selected files.
 * setFiles stores a new file set, saving the outgoing repository's view state to the store and
 * loading the incoming one's; updateFiles then drops entries hidden by the toggles, applies the
 * text filter, feeds the directory tree and builds displayState. restoreSelection then keeps only
 * the files under the tree's selected directory, fills the table and selects files again by path.
 * Three listener groups are fired: changeListeners when the anchor changes, modelListeners when
 * the directory toggles change, and viewListeners when the selection or the tree focus changes.
 * The table, sash, containerPanel, filesViewer and callback fields are not assigned in this class
 * and must be set before the methods that use them run.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

/**
 * A pane for a list of files of a specific revision or the current changes
 **/
final class Labels implements ViewBase, FilterSpec, VisibilityOptions {
    private static final JdkLogger log = LoggerFactory.getLogger("log.files");
    /**
     * Fired with this view by setFiles when the effective anchor changes, and handed to each
     * action created in registerAll.
     */
    private final ChangeNotifier changeListeners = new ChangeNotifier();
    /**
     * Fired after the table selection is processed, when the directory tree gains or loses focus,
     * and when the tree selection changes while the tree has focus; addListener fills it.
     */
    private final ChangeNotifier viewListeners = new ChangeNotifier();
    /**
     * Fired only when showDirectories or viewRecursive actually changes; the two toggle actions
     * made in registerAll get it.
     */
    private final ChangeNotifier modelListeners = new ChangeNotifier();
    /**
     * The directory tree beside the table: its selected path limits which files restoreSelection
     * puts in the table, and its selection and selected items are saved per repository in
     * setFiles.
     */
    final BranchTreeView filterBar = new BranchTreeView(this, TreeDefaults.DEFAULT);
    private final RepoData repository;
    final RepositoryContext context;
    final Preferences settings;
    final boolean autoExpand;
    final LogContext updater;
    final TreeProvider treeProvider;
    private final WorkingTreeModelHolder nodeFormatter;
    private final ColumnSettings columnSettings;
    @NotNull
    private final SummaryStore viewStateStore;
    /**
     * Starts with no repository, so the first repository switch in setFiles saves nothing to the
     * store.
     */
    private SelectionState fileState = SelectionState.of(null);
    /**
     * True after resetFilter and false again after the next setFiles; while it is true,
     * updateFilter collapses a shown tree and clears the table's busy state.
     */
    private boolean filterDisabled;
    @Nullable
    LogSource anchor;
    @Nullable
    private LogSourceKey selection;
    /**
     * Paths last passed to the tree view by setSelection, compared on the next call so that an
     * unchanged selection does not update the tree again.
     */
    private List selectedFiles;
    @Nullable
    private DiffLocation selectionInfo;
    /**
     * Table selection seen by the previous onSelectionChanged, used to decide whether
     * selectionInfo can be kept.
     */
    private List previousSelection = new ArrayList<>();
    private boolean showUnchanged;
    private boolean showUnchangedAssumed;
    private boolean showUnversioned;
    private boolean showIgnored;
    private boolean showRenameSources;
    private boolean showSkipped;
    private boolean showDirectories;
    private boolean viewRecursive;
    SwapPanel callback;
    CardStack sash;
    LogFilesView table;
    /**
     * True only while updateFiles runs: onFilterChanged ignores tree events raised meanwhile, and
     * updateFiles asserts it is false on entry.
     */
    boolean updating;
    FilesViewer filesViewer;
    ControlWrapper containerPanel;
    @Nullable
    Predicate filter;
    FilterFieldBase statusLine;
    private ItemVisitor layoutConfigurer;
    /**
     * Follows whether the directory tree has focus; while it is true and directories are shown,
     * the tree selection stands in for the file selection.
     */
    private boolean filterVisible;
    /**
     * Outcome of the last updateFiles: its entries are the candidates that restoreSelection
     * narrows by directory, and restoreSelection overwrites its kind with the current directory.
     */
    EmptyState displayState = EmptyState.EMPTY;
    /**
     * Replaced from the table's model only while the working tree is the anchor; for commits the
     * last value stays.
     */
    private Kind selectionMode = Kind.mixed;
    private final Toolkit toolkit;
    @Nullable
    private FilterConfiguration labelOptions;
    private final StatusVisibilityFilter tableView;
    private final FileTreeView treeView;

    public Labels(
            @NotNull RepoData repository,
            @NotNull WorkingTreeModelHolder nodeFormatter,
            @NotNull SummaryStore viewStateStore,
            @NotNull DirectoryProvider directoryProvider,
            @NotNull StatusCache statusCache,
            @NotNull BackgroundContext repository4,
            @NotNull RepositoryContext context,
            boolean autoExpand,
            @NotNull LogContext updater,
            AmendOptions amendOptions,
            @NotNull TreeProvider treeProvider,
            @NotNull Control control,
            @NotNull ColumnSettings columnSettings,
            @NotNull Toolkit toolkit) {
        // Each reportNull call throws, so the assignments below run only when every argument is
        // present; the index picks the parameter position named in the message.
        if (repository == null) {
            reportNull(0);
        }

        if (nodeFormatter == null) {
            reportNull(1);
        }

        if (viewStateStore == null) {
            reportNull(2);
        }

        if (directoryProvider == null) {
            reportNull(3);
        }

        if (statusCache == null) {
            reportNull(4);
        }

        if (repository4 == null) {
            reportNull(5);
        }

        if (context == null) {
            reportNull(6);
        }

        if (updater == null) {
            reportNull(7);
        }

        if (treeProvider == null) {
            reportNull(8);
        }

        if (control == null) {
            reportNull(9);
        }

        if (columnSettings == null) {
            reportNull(10);
        }

        if (toolkit == null) {
            reportNull(11);
        }

        this.repository = repository;
        this.context = context;
        settings = context.getPreferences();
        this.autoExpand = autoExpand;
        this.updater = updater;
        this.treeProvider = treeProvider;
        this.nodeFormatter = nodeFormatter;
        this.columnSettings = columnSettings;
        this.viewStateStore = viewStateStore;
        this.toolkit = toolkit;
        treeView = new FileTreeView(this, nodeFormatter, directoryProvider, statusCache, repository4, control);
        tableView = new StatusVisibilityFilter(this, amendOptions);
        // The toggles start from the preferences under the same keys their setters write; only the
        // unversioned and recursive toggles default to true.
        showUnchanged = settings.getBoolean("git.log.viewUnchanged", false);
        showUnchangedAssumed = settings.getBoolean("git.log.viewUnchangedAssumed", false);
        showUnversioned = settings.getBoolean("git.log.viewUnversioned", true);
        showIgnored = settings.getBoolean("git.log.viewIgnored", false);
        showRenameSources = settings.getBoolean("git.log.viewRenameSources", false);
        showSkipped = settings.getBoolean("git.log.viewSkipped", false);
        showDirectories = settings.getBoolean("git.log.showDirectories", false);
        viewRecursive = settings.getBoolean("git.log.viewRecursive", true);
        selectedFiles = Collections.emptyList();
    }

    @Override
    public boolean getShowUnchanged() {
        return showUnchanged;
    }

    @Override
    public boolean getShowUnchangedAssumed() {
        return showUnchangedAssumed;
    }

    @Override
    public boolean getShowUnversioned() {
        return showUnversioned;
    }

    @Override
    public boolean getShowIgnored() {
        return showIgnored;
    }

    @Override
    public boolean getShowRenameSources() {
        return showRenameSources;
    }

    @Override
    public boolean getShowSkipped() {
        return showSkipped;
    }

    /**
     * These is- getters answer from the same fields as the get- getters above: unmodified is
     * showUnchanged, untracked is showUnversioned, assumed is showUnchangedAssumed and renamed is
     * showRenameSources.
     */
    @Override
    public boolean isShowUnmodified() {
        return showUnchanged;
    }

    @Override
    public boolean isShowUntracked() {
        return showUnversioned;
    }

    @Override
    public boolean isShowIgnored() {
        return showIgnored;
    }

    @Override
    public boolean isShowSkipped() {
        return showSkipped;
    }

    @Override
    public boolean isShowAssumed() {
        return showUnchangedAssumed;
    }

    @Override
    public boolean isShowRenamed() {
        return showRenameSources;
    }

    @Override
    public boolean isDisposed() {
        // Needs the table to be assigned.
        return table.isDisposed();
    }

    @NotNull
    public Toolkit getToolkit() {
        if (toolkit == null) {
            reportNull(12);
        }

        return toolkit;
    }

    public FocusablePane createFileView(FocusGroupTracker tracker, LastChangedProvider provider) {
        return new FilesPane(this, "files", HistoryLabels.getFilesLabel(), tracker, provider);
    }

    /**
     * Registers the actions and popup menus of the file views.
     */
    public void bindModel(
            @NotNull ActionRegistrar handler,
            @NotNull ToolConfig toolConfig,
            @NotNull RepoView diffController,
            @NotNull LogWindowSelectionModel commit,
            ConflictSolveHandler squashController,
            BatchOperation cherryPicker,
            ComparisonController resolver,
            ToolActionFactory comparison) {
        if (handler == null) {
            reportNull(13);
        }

        if (toolConfig == null) {
            reportNull(14);
        }

        if (diffController == null) {
            reportNull(15);
        }

        if (commit == null) {
            reportNull(16);
        }

        // The null checks cover only the first four parameters; the other four are passed on as
        // given. The table must already be assigned, since it receives the sorter and the change
        // listener.
        this.filterBar.setMenuListener(new FilePopupMenu(this, handler.getActionMap(), toolConfig, comparison));
        ConflictHandler conflict = new ConflictHandler(commit, squashController, cherryPicker, resolver, diffController);
        this.table.setSorter(new ShowChangesAction(this, conflict, handler));
        this.table
                .addChangeListener(
                        new CommitPopupMenu(
                                this, handler.getActionMap(), toolConfig, comparison, commit, comparison));
    }

    @Nullable
    public LogSourceKey getSelection() {
        return selection;
    }

    /** The loaded log whose commits' files are shown, null while none is loaded. */
    @Nullable
    ReviewContext getNodeCache() {
        return repository.getNodeCache();
    }

    /**
     * Only CommitLogSource sources carry a commit id; the working tree and any other source give null.
     */
    @Nullable
    public CommitId getSelectedNode() {
        if (selection == null) {
            return null;
        } else {
            LogSource source = selection.getSource();
            if (source instanceof CommitLogSource) {
                return ((CommitLogSource) source).getCommitId();
            } else {
                return null;
            }
        }
    }

    @Nullable
    public CommitId getAnchorNode() {
        // Same rule as getSelectedNode, applied to the anchor: null unless the anchor is a
        // CommitLogSource.
        return anchor instanceof CommitLogSource ? ((CommitLogSource) anchor).getCommitId() : null;
    }

    @Nullable
    public LogSource getAnchor() {
        return anchor;
    }

    @Nullable
    public DiffLocation getSelectionInfo() {
        return selectionInfo;
    }

    /**
     * Sets the selection.
     *
     * @param selection Current diff
     * @param files     Names of changed files.
     */
    public void setSelection(@NotNull LogSourceKey selection, @NotNull List files) {
        if (selection == null) {
            reportNull(17);
        }

        if (files == null) {
            reportNull(18);
        }

        // Must run on the UI thread. Without a loaded log the callback is cleared with nulls and
        // the stored selection stays unchanged.
        ResourceManager.assertUiThread();
        ReviewContext local = this.repository.getNodeCache();
        if (local == null) {
            this.callback.setState(null, null, null, null, false);
        } else {
            boolean treeMode = local.getMode() == FileModeInfo.TREE;
            List actualFiles = new ArrayList<>();
            // In tree mode a single file is replaced by the path of the table's selected node, or
            // by nothing if no node is selected; in every other case the given files are copied
            // unchanged.
            if (files.size() == 1 && treeMode) {
                LogFile selection2 = table.getSelectedNode();
                if (selection2 != null) {
                    actualFiles.add(selection2.getPath());
                }
            } else {
                actualFiles.addAll(files);
            }

            // The tree view is updated only when the key or the resolved file list differs from
            // what is stored, so repeating the same call does no work.
            if (!Objects.equals(selection, this.selection) || !Objects.equals(actualFiles, this.selectedFiles)) {
                this.selection = selection;
                this.selectedFiles = actualFiles;
                FileNode node = local.getDiffContext().getRepoState();
                treeView.update(node, selection, actualFiles);
            }
        }
    }

    /**
     * Unlike clear(), this keeps selectedFiles and selectionInfo; the tree view and the files
     * viewer are emptied.
     */
    public void clearSelection() {
        selection = null;
        treeView.update(null, null, Collections.emptyList());
        filesViewer.setSelectedFile((FileItem) null);
    }

    /**
     * Forgets the shown selection when the view is released; safe to call more than once.
     */
    public void clear() {
        selection = null;
        selectedFiles = Collections.emptyList();
        selectionInfo = null;
        previousSelection = new ArrayList<>();
    }

    /**
     * Takes the file filter settings of the repository whose log is shown, kept with its log
     * settings.
     */
    public void setLabelOptions(@NotNull FilterConfiguration options) {
        this.labelOptions = options;
    }

    /** The file filter settings of the repository shown; null until its log is loaded. */
    @Nullable
    public FilterConfiguration getLabelOptions() {
        return labelOptions;
    }

    /**
     * Must run on the UI thread. The flag holds until the next setFiles sets it back to false.
     */
    public void resetFilter() {
        ResourceManager.assertUiThread();
        filterDisabled = true;
        updateFilter();
    }

    /**
     * Sets the list of files to display.
     *
     * @param fileState File list
     * @param anchor    LogSource the files belong to (or null)
     * @param file      file to select (or null)
     */
    void setFiles(
            @NotNull SelectionState fileState,
            @Nullable LogSource anchor,
            @Nullable CommitLogSource oldFocusID,
            boolean resetFilter,
            @Nullable LogFile file) {

        if (fileState == null) {
            reportNull(19);
        }

        // Only null, the working tree or a commit source may be shown.
        Assertions.check(
                anchor == null
                        || anchor == LogSource.WORKING_TREE
                        || anchor instanceof CommitLogSource);

        // When an old focus id is given, a non-commit anchor is dropped: WORKING_TREE with an
        // oldFocusID becomes null, while a CommitLogSource is kept as is.
        LogSource actualAnchor = oldFocusID != null && !(anchor instanceof CommitLogSource) ? null : anchor;
        log.info(
                "Set "
                        + fileState.entries.size()
                        + " files (anchor="
                        + anchor
                        + (actualAnchor != anchor ? " (==>" + actualAnchor + ")" : "")
                        + ";preferredSelectionFile="
                        + file
                        + ")");
        LogSource oldAnchor = this.anchor;
        Summary state = null;
        // On a repository switch, the outgoing repository's entry paths, tree selection path,
        // selected table paths and selected tree items are stored, and any saved state of the
        // incoming repository is looked up for updateFiles.
        if (!ClientConfig.sameValue(this.fileState.repository, fileState.repository)) {
            if (this.fileState.repository != null) {
                NodeResolution selection = this.filterBar.getSelection();
                this.viewStateStore
                        .put(
                                this.fileState.repository,
                                new Summary(
                                        toNodeList(this.fileState.entries),
                                        selection != null ? selection.getPath() : null,
                                        new HashSet<>(toNodeList(this.table.getItems())),
                                        new HashSet<>(toNodeList((Collection) this.filterBar.getSelectedItems()))));
            }

            if (fileState.repository != null) {
                state = this.viewStateStore.find(fileState.repository);
            }
        }

        // The fields are set before updateFilter and updateFiles, which read fileState and anchor.
        this.fileState = fileState;
        this.filterDisabled = false;
        this.anchor = actualAnchor;
        this.updateFilter();
        this.updateFiles(file, state);
        // The table is collapsed after every file change, even when the anchor stays the same.
        this.table.collapseAll();
        // Listeners and relayout run only when the effective anchor changed.
        if (!Objects.equals(oldAnchor, actualAnchor)) {
            this.changeListeners.fire(this);
            this.relayout();
        }

        // The callback gets the anchor as passed in, not actualAnchor.
        this.callback.setState(fileState, anchor, oldFocusID, this.selectionMode, resetFilter);
    }

    public void refresh() {
        this.treeView.refresh();
    }

    /**
     * Builds the actions once and stores a configurer that adds them to the container each time
     * relayout runs; handler0 exists only when the table is a LogFilesPanel.
     */
    public void registerAll(ResultSink menu) {
        ActionBase handler0;
        if (this.table instanceof LogFilesPanel) {
            handler0 = ((LogFilesPanel) this.table).createHandler(this.changeListeners);
        } else {
            handler0 = null;
        }

        ActionBase handler1 = ActionFactory.createFirst(this, this.changeListeners);
        ActionBase handler2 = ActionFactory.createSecond(this, this.changeListeners);
        ActionBase handler3 = ActionFactory.createThird(this, this.changeListeners);
        ActionBase handler4 = ActionFactory.createFourth(this, this.changeListeners);
        ActionBase handler5 = ActionFactory.createFifth(this, this.changeListeners);
        ActionBase handler6 = ActionFactory.createSixth(this, this.changeListeners);
        // Both toggles get modelListeners, which fires on each change of the setting they control.
        ShowDirectoriesToggle showDirectories = new ShowDirectoriesToggle(this, this.modelListeners);
        SubdirectoryFilesToggle viewSubdirectoryFiles = new SubdirectoryFilesToggle(this, this.modelListeners);
        this.layoutConfigurer = (visitor) -> {
            if (handler0 != null) {
                visitor.addItem(handler0);
            }

            visitor.addItem(false);
            visitor.addItem(showDirectories);
            visitor.addItem(viewSubdirectoryFiles);
            visitor.addItem(false);
            visitor.addItem(handler1);
            visitor.addItem(handler2);
            visitor.addItem(handler3);
            visitor.addItem(handler4);
            visitor.addItem(handler5);
            visitor.addItem(handler6);
            visitor.accept((ContextMenuBuilder) null);
        };
    }

    /**
     * registerAll must have run first, or the container is refreshed with a null configurer.
     */
    public void relayout() {
        this.containerPanel.refresh(false, this.layoutConfigurer);
        this.containerPanel.getControl().requestLayout();
        // Lays out the ancestor three levels above the control, not only the control itself.
        this.containerPanel.getControl().getParent().getParent().getParent().layout();
    }

    public void setSelectedFile(FileItem item) {
        this.filesViewer.setSelectedFile(item);
        // With autoExpand set, every selection also expands the whole viewer.
        if (this.autoExpand) {
            this.filesViewer.expandAll();
        }
    }

    public void refreshSelection() {
        // Reapplies the stored selection and files to the tree view with the current repository
        // state; does nothing while no log is loaded.
        ReviewContext nodeCache = this.repository.getNodeCache();
        if (nodeCache == null) {
            return;
        }

        DiffContext context = nodeCache.getDiffContext();
        this.treeView.update(context.getRepoState(), this.selection, this.selectedFiles);
    }

    /**
     * Each of these six setters stores the flag, writes it under the key the constructor reads,
     * and rebuilds the list with no preferred file and no saved state, so the current table
     * selection is kept by path where possible. They run even when the value is unchanged, and
     * they do not fire modelListeners.
     */
    public void setShowUnchanged(boolean show) {
        this.showUnchanged = show;
        this.settings.setBoolean("git.log.viewUnchanged", show);
        this.updateFiles((LogFile) null, (Summary) null);
    }

    public void setShowUnchangedAssumed(boolean show) {
        this.showUnchangedAssumed = show;
        this.settings.setBoolean("git.log.viewUnchangedAssumed", show);
        this.updateFiles((LogFile) null, (Summary) null);
    }

    public void setShowUnversioned(boolean show) {
        this.showUnversioned = show;
        this.settings.setBoolean("git.log.viewUnversioned", show);
        this.updateFiles((LogFile) null, (Summary) null);
    }

    public void setShowIgnored(boolean show) {
        this.showIgnored = show;
        this.settings.setBoolean("git.log.viewIgnored", show);
        this.updateFiles((LogFile) null, (Summary) null);
    }

    public void setShowRenameSources(boolean show) {
        this.showRenameSources = show;
        this.settings.setBoolean("git.log.viewRenameSources", show);
        this.updateFiles((LogFile) null, (Summary) null);
    }

    public void setShowSkipped(boolean value) {
        this.showSkipped = value;
        this.settings.setBoolean("git.log.viewSkipped", value);
        this.updateFiles((LogFile) null, (Summary) null);
    }

    public boolean isShowDirectories() {
        return this.showDirectories;
    }

    /**
     * Acts only on a real change: listeners are told first, then the list is rebuilt, then the
     * sash shows or hides the directory tree.
     */
    public void setShowDirectories(boolean show) {
        if (this.showDirectories != show) {
            this.showDirectories = show;
            this.settings.setBoolean("git.log.showDirectories", show);
            this.modelListeners.fire(this);
            this.updateFiles((LogFile) null, (Summary) null);
            this.updateSashLayout();
        }
    }

    public boolean isShowSubdirectoryFiles() {
        return this.viewRecursive;
    }

    /**
     * Same steps as setShowDirectories except the sash, because only the choice of files listed
     * under the selected directory changes.
     */
    public void setShowSubdirectoryFiles(boolean recursive) {
        if (this.viewRecursive != recursive) {
            this.viewRecursive = recursive;
            this.settings.setBoolean("git.log.viewRecursive", recursive);
            this.modelListeners.fire(this);
            this.updateFiles((LogFile) null, (Summary) null);
        }
    }

    public ActionBase getFilterFilesAction() {
        return this.filesViewer.getDefaultAction();
    }

    public Supplier getVisibleFileNames() {
        // Evaluated lazily, so it reads whatever displayState holds when get() is called. Every
        // entry must be a WorkingTreeEntry. For renames, the old path is added as well.
        return () -> {
            List entries = this.displayState.entries;
            Set paths = new HashSet<>(entries.size());
            // Only entries that the default status matcher accepts add their paths.
            StatusMatcher matcher = StatusMatchers.defaultMatcher();
            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                LogFile file = (LogFile) iterator.next();
                WorkingTreeEntry entry = (WorkingTreeEntry) file;
                if (matcher.matches(entry.getIndexStatus(), entry.getIndexStatusType(), entry.getWorkingTreeStatus())) {
                    paths.add(entry.getPath());
                    FileChange changeInfo = entry.getChangeInfo();
                    if (changeInfo != null) {
                        paths.add(changeInfo.getOldPath());
                    }
                }
            }

            return paths;
        };
    }

    public void clearTableSelection() {
        this.table.collapseAll();
    }

    public void addListener(@NotNull ObjectChangeListener listener) {
        if (listener == null) {
            reportNull(20);
        }

        this.viewListeners.add(listener);
    }

    @Nullable
    public NodeResolution getFilter() {
        // The tree selection counts as a filter only while directories are shown and the tree has
        // focus; in every other case the result is null.
        if (this.showDirectories && this.filterVisible) {
            return this.filterBar.getSelection();
        } else {
            return null;
        }
    }

    @NotNull
    public List getSelectedFiles(boolean recursive) {
        List result;
        // In that same state a recursive request gets an empty list, because the tree and not the
        // table holds the selection; otherwise the table's selected items are returned.
        if (this.showDirectories && this.filterVisible && recursive) {
            result = Collections.emptyList();
            if (result == null) {
                reportNull(21);
            }

            return result;
        } else {
            result = this.table.getItems();
            if (result == null) {
                reportNull(22);
            }

            return result;
        }
    }

    @Nullable
    public LogFile getSelectedFile(boolean recursive) {
        return this.showDirectories && this.filterVisible && recursive
                ? null
                : this.table.getSelectedNode();
    }

    public int getFileCount() {
        return this.table.getRowCount();
    }

    public List getFileList() {
        // A LogFilesPanel reports its shown items; any other table reports its visible items.
        return this.table instanceof LogFilesPanel ? ((LogFilesPanel) this.table).getShownItems() : this.table.getVisibleItems();
    }

    /**
     * Shows the file as the table's root; if the tree-focus flag was set, it is cleared and the
     * table expanded, without firing viewListeners.
     */
    public void selectFile(LogFile file) {
        this.table.setRoot(file);
        if (this.filterVisible) {
            this.filterVisible = false;
            this.table.expandAll();
        }
    }

    @NotNull
    RepoPath getDisplayedPathFilter() {
        // restoreSelection sets the kind; a null value would throw IllegalStateException through
        // reportNull.
        RepoPath kind = this.displayState.kind;
        if (kind == null) {
            reportNull(23);
        }

        return kind;
    }

    public Kind getSelectionMode() {
        return this.selectionMode;
    }

    final void onSelectionChanged() {
        List selection = this.table.getItems();
        // Only for the working tree does the table decide the mode; commit lists keep the previous
        // mode.
        if (this.anchor == LogSource.WORKING_TREE) {
            this.selectionMode = this.table.getModel();
        }

        // With one file selected, selectionInfo is rebuilt only if that file was not already
        // selected, none exists yet, or its source or kind no longer match, so reselecting the
        // same file keeps the same object. With zero or several files it becomes null.
        if (selection.size() == 1) {
            LogFile file = (LogFile) selection.iterator().next();
            Kind kind = DiffLocation.kindOf(file, this.selectionMode);
            if (!this.previousSelection.contains(file) || this.selectionInfo == null
                    || this.selectionInfo.getSource() != this.anchor
                    || this.selectionInfo.getKind() != kind) {
                this.selectionInfo = DiffLocation.fromFile(file, this.selectionMode, this.anchor);
            }
        } else {
            this.selectionInfo = null;
        }

        // The new selection becomes the base for the next comparison.
        this.previousSelection = selection;
        this.viewListeners.fire(this);
    }

    /**
     * The directory tree's selection changed: the files of the selected directory are listed, and
     * while the tree has the focus, the selected directory is the view's selection.
     */
    final void onFilterChanged() {
        // While updateFiles runs, tree events are ignored, since updateFiles calls
        // restoreSelection itself at the end.
        if (!this.updating) {
            this.restoreSelection(null);
        }
        if (this.filterVisible && !this.updating) {
            this.viewListeners.fire(this);
        }
    }

    /**
     * Listeners fire only when the focus state actually changes.
     */
    final void updateFilterVisible() {
        boolean shown = this.filterBar.hasFocus();
        if (this.filterVisible != shown) {
            this.filterVisible = shown;
            this.viewListeners.fire(this);
        }
    }

    /**
     * Rebuilds the shown list from fileState: it picks the paths to reselect, drops entries the
     * toggles hide, applies the text filter, refreshes the directory tree, stores a new
     * displayState and then calls restoreSelection. The updating flag blocks reentry and is
     * cleared in finally even if a step throws.
     */
    private void updateFiles(
            @Nullable LogFile preferredSelectionFile, @Nullable Summary viewState) {
        if (this.fileState != null) {
            Assertions.check(!this.updating);
            this.updating = true;

            try {
                log.info("Update files (preferredSelection=" + preferredSelectionFile + ")");
                Set oldSelection = null;
                RepoPath head = null;
                Set selectedFilters = Collections.emptySet();
                // A saved view state is used only if its file list equals the current entry paths;
                // then its selected paths, tree path and selected tree items come back. Failing
                // that, only the preferred file's path is reselected, and with neither,
                // oldSelection stays null and the current selection is kept by path.
                if (viewState != null
                        && viewState.items.equals(toNodeList(this.fileState.entries))) {
                    oldSelection = new HashSet<>(viewState.ids);
                    head = viewState.head;
                    selectedFilters = viewState.names;
                } else if (preferredSelectionFile != null) {
                    oldSelection = Collections.singleton(preferredSelectionFile.getPath());
                }

                List entries = new ArrayList<>();
                List filterEntries = new ArrayList<>();
                IndexRange range;
                // For the working tree the status filter fills both lists and returns the range.
                if (this.anchor == LogSource.WORKING_TREE) {
                    range =
                            this.tableView
                                    .classify(new EmptyContext(this.fileState.entries), entries, filterEntries, true, new HashMap<>());
                } else {
                    // For a commit every entry is a filter candidate, but only some are listed.
                    filterEntries.addAll(this.fileState.entries);

                    for (Object value : this.fileState.entries) {
                        TrackedFile ce = (TrackedFile) value;
                        StatusKind ceStatus = ce.getStatusKind();
                        // A deleted entry with change info must have its own path as the old path;
                        // it is hidden unless showRenameSources is set.
                        if (ceStatus == StatusKind.DELETED) {
                            FileChange change = ce.getChangeInfo();
                            Assertions.check(change == null || ((LogFile) value).getPath().equals(change.getOldPath()));
                            if (!this.showRenameSources && change != null) {
                                continue;
                            }
                        }

                        // NOT_TRACKED entries are listed only with showUnchanged set.
                        if (ceStatus != StatusKind.NOT_TRACKED || this.showUnchanged) {
                            entries.add(value);
                        }
                    }

                    // The middle value is the number of hidden entries: 10 entries with 7 kept
                    // give IndexRange.of(0, 3, 0).
                    range = IndexRange.of(0, this.fileState.entries.size() - entries.size(), 0);
                }

                Set lastSelection = new HashSet<>();
                List matchList;
                if (this.filter != null) {
                    Set matchSet = new HashSet<>();
                    matchList = new ArrayList<>();

                    LogFile node;
                    // Kept entries that match come first, in list order.
                    for (Iterator entryIterator = entries.iterator(); entryIterator.hasNext(); ) {
                        node = (LogFile) entryIterator.next();
                        if (this.filter.test(node)) {
                            matchList.add(node);
                            matchSet.add(node);
                        }
                    }

                    // Candidates that were not kept but match are appended after them, and they
                    // are marked in lastSelection only if at least one kept entry matched. With 2
                    // matching kept files and 1 matching hidden file the list has 3 and the hidden
                    // one is marked; with no kept match the hidden one is listed but not marked.
                    boolean addNeighbors = matchList.size() > 0;

                    Object file;
                    for (Iterator remainingIterator = filterEntries.iterator(); remainingIterator.hasNext(); ) {
                        file = remainingIterator.next();
                        if (!matchSet.contains(file)) {
                            node = (LogFile) file;
                            if (this.filter.test(node)) {
                                matchList.add(node);
                                if (addNeighbors) {
                                    lastSelection.add(node);
                                }
                            }
                        }
                    }
                } else {
                    // Without a filter the kept entries are used directly and nothing is marked.
                    matchList = entries;
                }

                // The tree gets the filtered list with the saved tree path and selected items, and
                // is told whether a text filter is active.
                this.filterBar
                        .update(
                                matchList,
                                this.fileState.itemsByKey,
                                head,
                                selectedFilters,
                                this.filter != null,
                                this.anchor);
                // The previous kind is carried over; restoreSelection recomputes it right after.
                this.displayState =
                        new EmptyState(
                                this.anchor,
                                this.displayState.kind,
                                range,
                                filterEntries.size(),
                                lastSelection,
                                matchList);
                this.restoreSelection(oldSelection);
            } finally {
                this.updating = false;
            }
        }
    }

    /**
     * Fills the table with the displayState entries under the current directory and selects files
     * again. newSelection, a set of paths, is used only if every one of its paths is still listed;
     * otherwise the files whose paths were selected before are kept, and in the working tree a
     * neighbour is picked when all of them vanished.
     */
    private void restoreSelection(@Nullable Set newSelection) {
        Set oldPaths = new HashSet<>();
        // The visible list and the selection are captured before the table is refilled, because
        // the neighbour search needs the old order.
        List oldList = new ArrayList<>(this.table.getVisibleItems());
        LogSource oldAnchor = this.displayState.source;
        List oldSelection = new ArrayList<>(this.table.getItems());
        Iterator selectionIterator = oldSelection.iterator();

        while (selectionIterator.hasNext()) {
            LogFile file = (LogFile) selectionIterator.next();
            oldPaths.add(file.getPath());
        }

        log.info("  ... current selection: " + oldPaths);
        RepoPath oldKind = this.displayState.kind;
        // Without the directory view the whole repository is the scope.
        this.displayState.kind = this.showDirectories ? this.getCurrentPathFilter() : RepoPath.ROOT;
        List lastEntries;
        Iterator entryIterator;
        LogFile file;
        // The non-recursive directory view lists only direct children: for src, it lists
        // src/a.java but not src/x/b.java.
        if (!this.viewRecursive && this.showDirectories) {
            lastEntries = new ArrayList<>();
            entryIterator = this.displayState.entries.iterator();

            while (entryIterator.hasNext()) {
                file = (LogFile) entryIterator.next();
                if (this.displayState.kind.equals(file.getPath().requireParent())) {
                    lastEntries.add(file);
                }
            }
        } else if (this.displayState.kind.isRoot()) {
            lastEntries = this.displayState.entries;
        } else {
            lastEntries = new ArrayList<>();
            entryIterator = this.displayState.entries.iterator();

            while (entryIterator.hasNext()) {
                file = (LogFile) entryIterator.next();
                if (this.displayState.kind.isPrefixOf(file.getPath())) {
                    lastEntries.add(file);
                }
            }
        }

        // changed tells the table that the directory differs from before; the empty-list text is
        // passed only when fileState has entries, so an empty file set shows no filter message.
        boolean changed = !Objects.equals(this.displayState.kind, oldKind);
        int original = this.fileState != null ? this.fileState.entries.size() : 0;
        this.table.applyState(lastEntries, this.displayState.flags, changed, original > 0 ? "No file matches the filter." : null);
        Set newSelectionItems = new HashSet<>();
        // A requested path that is not among the listed paths makes the whole request fall back to
        // the previous selection.
        if (newSelection != null && (new HashSet<>(toNodeList(lastEntries))).containsAll(newSelection)) {
            entryIterator = lastEntries.iterator();

            while (entryIterator.hasNext()) {
                file = (LogFile) entryIterator.next();
                if (newSelection.contains(file.getPath())) {
                    newSelectionItems.add(file);
                }
            }
        } else {
            RepoPath nextFile = null;

            for (LogFile file2 : (List<LogFile>) lastEntries) {
                if (oldPaths.contains(file2.getPath())) {
                    newSelectionItems.add(file2);
                }
            }

            // the selected files disappeared from the working tree: select a neighbour instead
            if (oldPaths.size() > 0
                    && newSelectionItems.isEmpty()
                    && this.displayState.source == oldAnchor
                    && this.displayState.source == LogSource.WORKING_TREE) {
                // Each selected item in the old visible order proposes the item after it, or the
                // one before if it was last, and the last selected item in that order wins. With
                // [a, b, c] and b selected, c is chosen; with c selected, b is chosen; a sole item
                // gives none.
                for (int i = 0; i < oldList.size(); ++i) {
                    if (oldSelection.contains(oldList.get(i))) {
                        if (i < oldList.size() - 1) {
                            nextFile = ((LogFile) oldList.get(i + 1)).getPath();
                        } else if (i > 0) {
                            nextFile = ((LogFile) oldList.get(i - 1)).getPath();
                        }
                    }
                }

                if (nextFile != null) {
                    // The neighbour is selected only if it is still listed.
                    for (LogFile file3 : (List<LogFile>) lastEntries) {
                        if (file3.getPath().equals(nextFile)) {
                            newSelectionItems.add(file3);
                        }
                    }
                }
            }
        }

        log.info("  ... files to select: " + newSelectionItems);
        this.table.setSelectedItems(newSelectionItems);
        // Counts go to the status line only if one is attached.
        if (this.statusLine != null) {
            this.statusLine.setCounts(this.displayState.branch, this.displayState.depth);
        }
    }

    /**
     * The tree's selected path, or the root when nothing is selected.
     */
    final RepoPath getCurrentPathFilter() {
        NodeResolution filter = this.filterBar.getSelection();
        return filter != null ? filter.getPath() : RepoPath.ROOT;
    }

    /**
     * Adjusts the split between the directory tree and the table: the orientation follows the
     * view's shape, the weights come from preferences, and the tree is shown or hidden to match
     * showDirectories. A null current card means both halves are shown.
     */
    final void updateSashLayout() {
        Point fileViewSize = this.sash.getSize();
        int[] weights = this.sash.getWeights();
        int oldTreeWeight = weights[0];
        int oldTableWeight = weights[1];
        int oldOrientation = this.sash.getOrientation();
        boolean oldTreeVisible = this.sash.getCurrentCard() == null;
        int newOrientation = oldOrientation;
        int treeWeight;
        int tableWeight;
        // A view taller than it is wide switches from horizontal to vertical; one at least as wide
        // as tall switches back. Each orientation reads its own stored weights, defaulting to 200
        // and 400.
        if (fileViewSize.x < fileViewSize.y && oldOrientation == SWT.HORIZONTAL) {
            newOrientation = SWT.VERTICAL;
            treeWeight = this.settings.getInt("git.log.files.treeSashWeightVertical", 200);
            tableWeight = this.settings.getInt("git.log.files.tableSashWeightVertical", 400);
        } else if (fileViewSize.x >= fileViewSize.y && oldOrientation == SWT.VERTICAL) {
            newOrientation = SWT.HORIZONTAL;
            treeWeight = this.settings.getInt("git.log.files.treeSashWeightHorizontal", 200);
            tableWeight = this.settings.getInt("git.log.files.tableSashWeightHorizontal", 400);
        } else if (oldOrientation == SWT.VERTICAL) {
            treeWeight = this.settings.getInt("git.log.files.treeSashWeightVertical", 200);
            tableWeight = this.settings.getInt("git.log.files.tableSashWeightVertical", 400);
        } else {
            Assertions.check(oldOrientation == SWT.HORIZONTAL);
            treeWeight = this.settings.getInt("git.log.files.treeSashWeightHorizontal", 200);
            tableWeight = this.settings.getInt("git.log.files.tableSashWeightHorizontal", 400);
        }

        if (newOrientation != oldOrientation) {
            this.sash.setOrientation(newOrientation);
        }

        // Weights are only read here, never stored, and they are applied only when they differ
        // from the current ones.
        if (treeWeight != oldTreeWeight || tableWeight != oldTableWeight) {
            this.sash.setWeights(new int[]{treeWeight, tableWeight});
        }

        // The card is swapped only when tree visibility must change; hiding the tree while it had
        // focus also refreshes the table.
        if (this.showDirectories != oldTreeVisible) {
            boolean focus = this.filterBar.hasFocus();
            this.sash.setCard(this.showDirectories ? null : this.table.getControl());
            if (!this.showDirectories && focus) {
                this.table.refresh();
            }

            this.filterBar.getControl().setVisible(this.showDirectories);
            this.sash.layout(false);
        }
    }

    /**
     * Changes the tree's expansion only when it disagrees with the flag: disabled and shown
     * collapses it, enabled and hidden expands it. The table is busy exactly while the filter is
     * enabled.
     */
    private void updateFilter() {
        if (this.filterDisabled == this.filterBar.isShown()) {
            this.filterBar.setExpanded(!this.filterDisabled);
        }

        this.table.setBusy(!this.filterDisabled);
    }

    /**
     * Maps files to their paths in order; any element that is not a RepoFile throws
     * ClassCastException.
     */
    private static List toNodeList(Collection files) {
        List nodes = new ArrayList<>();
        Iterator iterator = files.iterator();

        while (iterator.hasNext()) {
            RepoFile file = (RepoFile) iterator.next();
            nodes.add(file.getPath());
        }

        return nodes;
    }

    /**
     * Always throws. Indexes 12, 21, 22 and 23 are return checks and give IllegalStateException;
     * all others are argument checks and give IllegalArgumentException naming a zero-based
     * parameter position.
     */
    private static void reportNull(int index) {
        String msg = switch (index) {
            case 12, 21, 22, 23 -> "@NotNull method must not return null";
            default -> "Argument %s for @NotNull parameter must not be null";
        };

        Object[] args2 = switch (index) {
            case 12, 21, 22, 23 -> new Object[0];
            default -> new Object[1];
        };

        // For example index 7, the updater argument, formats "Argument 8 for @NotNull parameter
        // must not be null"; indexes 0, 13, 17, 19 and 20 fall to the default position 0.
        switch (index) {
            case 1, 14, 18 -> args2[0] = "1";
            case 2, 15 -> args2[0] = "2";
            case 3, 16 -> args2[0] = "3";
            case 4 -> args2[0] = "4";
            case 5 -> args2[0] = "5";
            case 6 -> args2[0] = "6";
            case 7 -> args2[0] = "8";
            case 8 -> args2[0] = "10";
            case 9 -> args2[0] = "11";
            case 10 -> args2[0] = "12";
            case 11 -> args2[0] = "13";
            case 12, 21, 22, 23 -> {
            }
            default -> args2[0] = "0";
        }

        String msg2 = String.format(msg, args2);
        RuntimeException x = switch (index) {
            case 12, 21, 22, 23 -> new IllegalStateException(msg2);
            default -> new IllegalArgumentException(msg2);
        };

        throw x;
    }
}
