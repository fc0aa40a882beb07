package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories of a Mercurial project window: the tree of the open repositories, whose
 * selection the window works on, and the table of their files. The files shown pass the row
 * filters of the window's view toggles.
 */
public final class HgRepositoriesView implements ChangeEventListener, FilterActions, RepositoryListView {
    @NotNull
    private final RepositoryListProvider entries;
    @NotNull
    private final ChangeVisibilityFilter visibilityFilter;
    @NotNull
    private final RefreshCoordinator refreshCoordinator;
    @NotNull
    private final Function<Path, LocalRepository> loader;
    private final boolean multiSelect;
    private final List<LocalRepository> repositories = new ArrayList<>();
    private final Set<Path> selection = new LinkedHashSet<>();
    /** The repositories the window was given (StoredRepository), by root. */
    private final Map<Path, Object> items = new HashMap<>();
    /** The given repositories whose folder is gone: open in the window, with nothing to show, until closed. */
    private final Set missing = new LinkedHashSet();
    private final List<Runnable> selectionListeners = new ArrayList<>();
    private final List<ActionBase> repositoryActions = new ArrayList<>();
    private final List<UnaryOperator<List>> rowFilters = new ArrayList<>();
    /** The files of the selected repositories, before the row filters dropped any. */
    @NotNull
    private List files = Collections.emptyList();
    @Nullable
    private Tree tree;
    @Nullable
    private FileTableAdapter fileTable;
    @Nullable
    private String filter;
    @Nullable
    private ActionBase defaultAction;
    @Nullable
    private ContextMenuBuilder contextMenu;
    /** The context menu of the files table. */
    @Nullable
    private MenuSource fileMenu;
    @Nullable
    private RepositoryDropHandler dropHandler;
    @Nullable
    private ViewActions actionHandler;
    /**
     * Shows the files again after a refresh of an open repository; while the window is open, the
     * action handler's listeners (the actions, the Journal) hear of the repository's new state.
     */
    private final ModelRefreshListener refreshListener = new ModelRefreshListener() {
        @Override
        public void beforeRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
        }

        @Nullable
        @Override
        public Performable prepare(@NotNull RefreshableRepositoryModel model, boolean global) {
            return null;
        }

        @Override
        public void afterRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
            DisplayUtils.asyncExec(() -> {
                showFiles();
                if (actionHandler != null && tree != null && !tree.isDisposed()) {
                    actionHandler.refreshState();
                }
            });
        }
    };

    /**
     * @param visibilityFilter which files the files table shows
     * @param store  the project's repository store
     * @param logs   the logs of the repositories
     * @param loader opens the repository of a root path
     */
    public HgRepositoriesView(@NotNull RepositoryListProvider entries, @NotNull ChangeVisibilityFilter visibilityFilter,
                      @NotNull RepositoryStore store, @NotNull RefreshCoordinator refreshCoordinator, @NotNull FileLocker logs,
                      boolean multiSelect, @NotNull Function<Path, LocalRepository> loader) {
        this.entries = entries;
        this.visibilityFilter = visibilityFilter;
        this.refreshCoordinator = refreshCoordinator;
        this.multiSelect = multiSelect;
        this.loader = loader;
    }

    /** Creates the repository tree; called by the directories pane. */
    @NotNull
    public Control createRepositoryTree(@NotNull Composite parent) {
        final Tree control = new Tree(parent, (multiSelect ? SWT.MULTI : SWT.SINGLE) | SWT.V_SCROLL | SWT.H_SCROLL);
        tree = control;
        control.addListener(SWT.Selection, event -> readSelection());
        control.addListener(SWT.DefaultSelection, event -> {
            if (defaultAction != null) {
                defaultAction.invoke();
            }
        });
        control.addListener(SWT.MenuDetect, event -> showContextMenu());
        final DropTarget target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        target.setTransfer(FileTransfer.getInstance());
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                if (dropHandler != null && event.data instanceof String[]) {
                    final List<Path> paths = new ArrayList<>();
                    for (String file : (String[]) event.data) {
                        paths.add(Path.of(file));
                    }
                    dropHandler.drop(paths);
                }
            }
        });
        return control;
    }

    @Nullable
    public Tree getRepositoryTree() {
        return tree;
    }

    /** Opens the repositories of the selected roots and shows them. */
    public void initialize() {
        for (Path root : new ArrayList<>(selection)) {
            if (findRepository(root) == null) {
                final LocalRepository repository = loader.apply(root);
                repositories.add(repository);
                repository.addListener(refreshListener);
                refreshCoordinator.handleAdded(repository, false);
            }
        }
        refresh();
    }

    /** Shows only the repositories whose name contains the text; null shows all. */
    public void setFilter(@Nullable String filter) {
        this.filter = filter != null && !filter.isEmpty() ? filter.toLowerCase() : null;
        refresh();
    }

    /** While busy, the repository tree shows the busy cursor. */
    public void setBusy(boolean busy) {
        if (tree != null && !tree.isDisposed()) {
            tree.setCursor(busy ? tree.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
        }
    }

    /** The roots of the selected repositories, as a copy. */
    @NotNull
    public Set getSelectedRepositories() {
        return new LinkedHashSet<>(selection);
    }

    /** The open repositories as the window was given them (StoredRepository, else their roots), as a copy. */
    @NotNull
    public Set getOpenItems() {
        final Set result = new LinkedHashSet();
        for (LocalRepository repository : repositories) {
            result.add(items.getOrDefault(repository.getPath(), repository.getPath()));
        }
        result.addAll(missing);
        return result;
    }

    public int getSelectionCount() {
        return selection.size();
    }

    /**
     * Shows the given repositories (StoredRepository, or their roots): the other repositories are
     * closed, the new ones opened and selected (else the selection stays on those still open, all
     * of them while none is selected). Returns the newly given ones whose directory is missing;
     * they are kept open without a repository.
     */
    @NotNull
    public Set removeRepositories(@NotNull Set keep) {
        final Set<Path> roots = new LinkedHashSet<>();
        final Set found = new LinkedHashSet();
        missing.retainAll(keep);
        for (Object item : keep) {
            final Path root = rootOf(item);
            if (!Files.isDirectory(root)) {
                if (missing.add(item)) {
                    found.add(item);
                }
                continue;
            }
            roots.add(root);
            items.put(root, item);
        }
        final Set<Path> removed = new LinkedHashSet<>();
        final Set<Path> added = new LinkedHashSet<>(roots);
        for (LocalRepository repository : repositories) {
            added.remove(repository.getPath());
            if (!roots.contains(repository.getPath())) {
                removed.add(repository.getPath());
            }
        }
        closeRepositories(removed);
        if (!added.isEmpty() || selection.isEmpty()) {
            selection.clear();
            selection.addAll(added.isEmpty() ? roots : added);
        }
        initialize();
        fireSelectionChanged();
        return found;
    }

    /** The root of a repository given as StoredRepository, as open repository or as its root. */
    @NotNull
    private static Path rootOf(@NotNull Object item) {
        if (item instanceof StoredRepository) {
            return ((StoredRepository) item).getPath();
        }
        if (item instanceof LocalRepository) {
            return ((LocalRepository) item).getPath();
        }
        return (Path) item;
    }

    /** Closes the repositories of the given roots (or StoredRepository). */
    public void closeRepositories(@NotNull Set given) {
        final Set<Path> roots = new LinkedHashSet<>();
        for (Object item : given) {
            roots.add(rootOf(item));
        }
        items.keySet().removeAll(roots);
        missing.removeIf(item -> roots.contains(rootOf(item)));
        for (Iterator<LocalRepository> it = repositories.iterator(); it.hasNext(); ) {
            final LocalRepository repository = it.next();
            if (roots.contains(repository.getPath())) {
                it.remove();
                repository.removeListener(refreshListener);
                refreshCoordinator.handleRemoved(repository, false);
            }
        }
        selection.removeAll(roots);
        refresh();
        fireSelectionChanged();
    }

    /** The open repositories, ordered by path. */
    @NotNull
    public List getRepositories() {
        return entries.getEntries(repositories);
    }

    public void setActionHandler(@NotNull ViewActions actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    public void setContextMenu(@NotNull ContextMenuBuilder contextMenu, @Nullable Object menuListener) {
        this.contextMenu = contextMenu;
        this.fileMenu = (MenuSource) menuListener;
        if (fileTable != null) {
            fileTable.getTable().setRowActionHandler(fileMenu);
        }
    }

    /** An action offered for the selected repositories, e.g. close or open in a new window. */
    public void addRepositoryAction(@Nullable ActionBase action) {
        if (action != null) {
            repositoryActions.add(action);
        }
    }

    /** Runs on double click or return in the tree. */
    public void setDefaultAction(@Nullable ActionBase defaultAction) {
        this.defaultAction = defaultAction;
    }

    public void setDropHandler(@NotNull RepositoryDropHandler dropHandler) {
        this.dropHandler = dropHandler;
    }

    /** Shows the files (HgFileChange rows) in the files table, as far as the view options and the row filters keep them. */
    public void setFiles(@NotNull List files) {
        this.files = new ArrayList(files);
        applyFiles();
    }

    @Override
    public void addRowFilter(@NotNull UnaryOperator<List> filter) {
        rowFilters.add(filter);
        applyFiles();
    }

    @Override
    public void removeRowFilter(@NotNull UnaryOperator<List> filter) {
        rowFilters.remove(filter);
        applyFiles();
    }

    /** Asks for a text and shows only the files whose name matches it as the preferences say; an empty text shows all. */
    @NotNull
    @Override
    public ActionBase getFilterAction() {
        return filterAction(this::getFileTable);
    }

    /** Filter Files of the table the supplier gives, e.g. also the Git project window's files. */
    @NotNull
    static ActionBase filterAction(@NotNull Supplier<FileTable> tables) {
        return new ActionBase("Filter Files") {
            @Override
            protected void execute() {
                final FileTable table = tables.get();
                if (table == null) {
                    return;
                }
                final TextInputDialog dialog = new TextInputDialog("", null, "Show files whose name matches", "Filter Files", null,
                        () -> table.getControl().getShell()) {
                    @Override
                    protected void performRename(@NotNull String oldValue, @NotNull String newValue) {
                        // any text is a valid filter
                    }
                };
                if (dialog.open() == AbstractDialog.OK) {
                    final String text = dialog.getValue().trim();
                    table.setFilterText(text.isEmpty() ? null : text);
                    // also the same text filters anew, with the matching the preferences say now
                    table.refresh();
                }
            }
        };
    }

    /** The repository tree is the window's view of its repositories. */
    @NotNull
    @Override
    public RepositoryListView getModel() {
        return this;
    }

    @NotNull
    @Override
    public Control getControl() {
        return Assertions.notNull(tree);
    }

    /** Selects the open ones of the given repositories (StoredRepository) in the tree. */
    @Override
    public void selectItems(@NotNull Set items) {
        final Set<Path> roots = new LinkedHashSet<>();
        for (Object item : items) {
            roots.add(((StoredRepository) item).getPath());
        }
        selection.clear();
        for (LocalRepository repository : repositories) {
            if (roots.contains(repository.getPath())) {
                selection.add(repository.getPath());
            }
        }
        refresh();
        fireSelectionChanged();
    }

    /** Shows the repositories and the files again, e.g. after a view option changed. */
    @Override
    public void refreshView() {
        refresh();
        applyFiles();
    }

    /** Shows the repositories again once a name in the repository list changed, e.g. by a rename. */
    public void showNames() {
        DisplayUtils.asyncExec(() -> {
            final Tree control = tree;
            if (control == null || control.isDisposed()) {
                return;
            }
            for (TreeItem item : control.getItems()) {
                if (!item.getText().equals(entries.getLabel((LocalRepository) item.getData()))) {
                    refresh();
                    return;
                }
            }
        });
    }

    private void applyFiles() {
        final FileTable table = getFileTable();
        if (table == null || table.isDisposed()) {
            return;
        }
        List rows = new ArrayList();
        final ViewOptions options = visibilityFilter.getOptions();
        // the origins of the copied files: removed, such a file is a rename's source
        final Set<RepoPath> sources = new HashSet<>();
        for (Object file : files) {
            sources.add(((HgFileChange) file).getCommitData().getAuthor());
        }
        for (Object file : files) {
            // untracked, ignored, rename source and subdirectory files as the options show them (unchanged ones as the row filters do)
            final FileStatus status = ((HgFileChange) file).getStatus();
            final RepoPath parent = ((HgFileChange) file).getPath().getParent();
            if ((status != FileStatus.UNTRACKED || options.isShowUnversionedFiles()) && (status != FileStatus.IGNORED || options.isShowIgnoredFiles())
                && (status != FileStatus.REMOVED || options.isShowRenameSources() || !sources.contains(((HgFileChange) file).getPath()))
                && (options.isRecursive() || parent == null || parent.isRoot())) {
                rows.add(file);
            }
        }
        for (UnaryOperator<List> filter : rowFilters) {
            rows = filter.apply(rows);
        }
        // the new rows of the files selected before are selected, and the changes view told of them only then
        final List selected = table.getSelection();
        table.suspendUpdates();
        try {
            table.setRows(rows);
            table.selectItems(((List<?>) rows).stream().filter(row -> selected.stream().anyMatch(old -> DataSource.sameSource(((HgFileChange) old).getSource(), ((HgFileChange) row).getSource()))).toList());
        } finally {
            table.resumeUpdates();
        }
        table.notifySelection();
    }

    @NotNull
    public ControlWrapper createToolBar(@NotNull ToolBarSlot slot, @NotNull ToolBarSettings settings, @NotNull Composite parent) {
        final ControlWrapper toolBar = ControlWrapper.create(parent);
        slot.setControl(toolBar.getControl());
        return toolBar;
    }

    public void setFileTable(@NotNull FileTableAdapter fileTable) {
        this.fileTable = fileTable;
        fileTable.getTable().setRowActionHandler(fileMenu);
    }

    /** The files table, null until the files pane created it. */
    @Nullable
    public FileTable getFileTable() {
        return fileTable != null ? fileTable.getTable() : null;
    }

    @NotNull
    public Set<Control> getFocusControls() {
        final Set<Control> controls = new LinkedHashSet<>();
        if (fileTable != null) {
            controls.add(fileTable.getTable().getControl());
        }
        return controls;
    }

    /** A preference changed: the tree and table are drawn again. */
    @Override
    public void event(@NotNull Set changes) {
        if (tree != null && !tree.isDisposed()) {
            tree.redraw();
        }
        if (fileTable != null && !fileTable.getTable().isDisposed()) {
            fileTable.getTable().getControl().redraw();
        }
    }

    public void dispose() {
        selectionListeners.clear();
        if (tree != null && !tree.isDisposed()) {
            tree.dispose();
        }
    }

    @Nullable
    private LocalRepository findRepository(@NotNull Path root) {
        for (LocalRepository repository : repositories) {
            if (repository.getPath().equals(root)) {
                return repository;
            }
        }
        return null;
    }

    private void refresh() {
        final Tree control = tree;
        if (control == null || control.isDisposed()) {
            return;
        }
        control.removeAll();
        for (LocalRepository repository : entries.getEntries(repositories)) {
            if (!multiSelect && selection.size() > 1 && selection.contains(repository.getPath())) {
                // the single-select tree shows one selected repository: the first in its order
                selection.retainAll(Set.of(repository.getPath()));
            }
            final String label = entries.getLabel(repository);
            if (filter != null && !label.toLowerCase().contains(filter)) {
                continue;
            }
            final TreeItem item = new TreeItem(control, SWT.NONE);
            item.setText(label);
            item.setData(repository);
            if (selection.contains(repository.getPath())) {
                control.select(item);
            }
        }
    }

    private void readSelection() {
        final Tree control = tree;
        if (control == null) {
            return;
        }
        selection.clear();
        for (TreeItem item : control.getSelection()) {
            selection.add(((LocalRepository) item.getData()).getPath());
        }
        fireSelectionChanged();
    }

    /** Shows the changed files the last refreshes found in the selected repositories. */
    private void showFiles() {
        final List rows = new ArrayList();
        for (LocalRepository repository : repositories) {
            if (!selection.contains(repository.getPath())) {
                continue;
            }
            for (Object entry : ProgressTracker.getItems(ProgressTracker.of(repository.getTree()))) {
                if (entry instanceof HgFileChange) {
                    rows.add(entry);
                }
            }
        }
        setFiles(rows);
    }

    private void fireSelectionChanged() {
        showFiles();
        for (Runnable listener : new ArrayList<>(selectionListeners)) {
            listener.run();
        }
        if (actionHandler != null) {
            actionHandler.refreshState();
        }
    }

    private void showContextMenu() {
        final Tree control = tree;
        if (control == null || contextMenu == null) {
            return;
        }
        final ActionMenuBuilder builder = new ActionMenuBuilder(false, control.getShell());
        contextMenu.fillMenu(builder);
        for (ActionBase action : repositoryActions) {
            builder.addItem(action);
        }
        final Menu menu = builder.disposeIfEmpty();
        if (menu != null) {
            menu.setVisible(true);
        }
    }
}
