package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of a commit's details: shows the selected commit, lists its nodes and tells listeners
 * when the content or the selected nodes change. Filters decide which nodes are listed.
 */
public class CommitTable {

    private final boolean onTop;
    @Nullable
    private final LogFilter filter;
    private final LogLoader loader;
    private final RevelationListener revelationListener;
    /** The refs and labels shown with the commits; null where the table shows none. */
    @Nullable
    private final RebaseOptions tags;
    private final FileIndex fileIndex;
    private final ModelSource models;
    private final DirectoryProvider directoryProvider;
    private final BackgroundContext repositoryActions;
    private final DialogParent dialogParent;

    private final List<RefGraphSorter> filters = new ArrayList<>();
    private final List<ContentChangeListener> contentListeners = new CopyOnWriteArrayList<>();
    private final List<RowSelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
    private final List<RowSelectionListener> activationListeners = new CopyOnWriteArrayList<>();

    @Nullable
    private LogGraphCommit commit;
    @NotNull
    private List allNodes = Collections.emptyList();
    @NotNull
    private List selectedNodes = Collections.emptyList();
    @Nullable
    private FocusTarget target;
    @Nullable
    private LogOptions options;
    @Nullable
    private SashForm control;
    @Nullable
    private Table table;
    @Nullable
    private RefChangeListener coloring;

    public CommitTable(boolean onTop, @Nullable LogFilter filter, LogLoader loader, RevelationListener revelationListener,
                       @Nullable RebaseOptions tags, FileIndex fileIndex, ModelSource models, DirectoryProvider directoryProvider,
                       BackgroundContext repositoryActions, DialogParent dialogParent) {
        this.onTop = onTop;
        this.filter = filter;
        this.loader = loader;
        this.revelationListener = revelationListener;
        this.tags = tags;
        this.fileIndex = fileIndex;
        this.models = models;
        this.directoryProvider = directoryProvider;
        this.repositoryActions = repositoryActions;
        this.dialogParent = dialogParent;
    }

    /**
     * Creates the split control that holds the table and the details.
     */
    @NotNull
    public Composite create(@NotNull Composite parent) {
        control = new SashForm(parent, SWT.VERTICAL);
        // The table lists the nodes, one row each; the rows the user selects are the selected nodes.
        table = new Table(control, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        for (String title : new String[]{"Commit", "Description", "Author"}) {
            new TableColumn(table, SWT.NONE).setText(title);
        }
        table.addListener(SWT.Selection, e -> {
            final List selected = new ArrayList();
            for (int index : table.getSelectionIndices()) {
                selected.add(allNodes.get(index));
            }
            setSelectedNodes(selected);
        });
        // A double click or Enter activates the selected row.
        table.addListener(SWT.DefaultSelection, e -> {
            for (RowSelectionListener listener : activationListeners) {
                listener.rowSelectionChanged();
            }
        });
        addContentChangeListener(this::showNodes);
        return control;
    }

    /** Fills the table with the listed nodes. */
    private void showNodes() {
        if (table == null || table.isDisposed()) {
            return;
        }
        table.removeAll();
        for (Object node : allNodes) {
            final GraphRef ref = node instanceof GraphRef ? (GraphRef) node : null;
            final HgChangeset info = ref != null ? ref.getInfo() : null;
            new TableItem(table, SWT.NONE).setText(info == null ? new String[]{String.valueOf(node)}
                    : new String[]{info.getNumber() + ":" + info.getRevision().getShortId(), String.valueOf(info.getSubject()), info.getAuthorName()});
        }
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        showSelection();
    }

    /** Selects the selected nodes in the table. */
    private void showSelection() {
        if (table == null || table.isDisposed()) {
            return;
        }
        final List<Integer> indices = new ArrayList<>();
        for (Object node : selectedNodes) {
            indices.add(allNodes.indexOf(node));
        }
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
    }

    public void setTarget(@Nullable FocusTarget target) {
        this.target = target;
    }

    public void setOptions(@Nullable LogOptions options) {
        this.options = options;
        reload();
    }

    /**
     * Shows the commit, null for none. A selection the user made counts even when the commit is
     * the same.
     */
    public void showSelection(@Nullable LogGraphCommit commit, boolean userIndicated) {
        if (commit == this.commit && !userIndicated) {
            return;
        }
        this.commit = commit;
        reload();
    }

    /**
     * Shows the current commit again and tells the content listeners.
     */
    public void reload() {
        fireChanged();
    }

    /**
     * Sets the nodes the table lists; the selection keeps the nodes still listed.
     */
    public void setNodes(@NotNull List nodes) {
        final List kept = new ArrayList(selectedNodes);
        kept.retainAll(nodes);
        allNodes = new ArrayList(nodes);
        selectedNodes = kept;
        fireChanged();
    }

    public void setSelectedNodes(@NotNull List nodes) {
        final List kept = new ArrayList(nodes);
        kept.retainAll(allNodes);
        selectedNodes = kept;
        showSelection();
        for (RowSelectionListener listener : selectionListeners) {
            listener.rowSelectionChanged();
        }
    }

    @NotNull
    public List getAllNodes() {
        return Collections.unmodifiableList(allNodes);
    }

    @NotNull
    public List getSelectedNodes() {
        return Collections.unmodifiableList(selectedNodes);
    }

    public void addFilter(@NotNull RefGraphSorter filter) {
        filters.add(filter);
        fireChanged();
    }

    /**
     * The models the table's nodes come from.
     */
    @NotNull
    public ModelSource getRepositoryModel() {
        return models;
    }

    /**
     * The coloring the table's graph is painted with before any filter wraps it: by ref lanes, in
     * the Mercurial ref colors of the current display.
     */
    @NotNull
    public RefChangeListener getColorScheme() {
        if (coloring == null) {
            final ColorSettings colors = new ColorSettings(control != null ? control.getDisplay() : Display.getCurrent());
            coloring = new LaneColorScheme(new HgColorTheme(colors), colors);
        }
        return coloring;
    }

    public void addContentChangeListener(@NotNull ContentChangeListener listener) {
        contentListeners.add(listener);
    }

    public void addRowSelectionListener(@NotNull RowSelectionListener listener) {
        selectionListeners.add(listener);
    }

    /** Told when the user activates the selected row, by double click or Enter. */
    public void addActivationListener(@NotNull RowSelectionListener listener) {
        activationListeners.add(listener);
    }

    /**
     * Tells the content listeners that the listed nodes or their filters changed.
     */
    public void fireChanged() {
        for (ContentChangeListener listener : contentListeners) {
            listener.contentChanged();
        }
    }
}
