package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller of the commit graph panel: holds the shown graph, its rows and the selected rows, the
 * coloring the graph is painted with, and tells listeners when content, selection or coloring
 * change. Reveal requests wait in pendingReveals until the rows they ask for are shown.
 */
public class GraphController implements HighlightSource {

    public static final JdkLogger LOGGER = LoggerFactory.getLogger("norterex.log.graph");

    /**
     * Reveal requests not yet satisfied by the shown rows; read by the canvas when it computes the
     * selection.
     */
    final Set<RevealTarget> pendingReveals = new LinkedHashSet<>();
    final StatLogger statistics;

    private final boolean hasMode;
    /** The display settings (date format, view options) the rows are drawn with. */
    private final LastChangedProvider displaySettings;
    private final LogContext settings;
    private final RefColors refColors;
    private final RefChangeListener defaultColoring;
    private final RefChangeListener legacyColoring;
    private final Preferences preferences;

    private final List<ContentChangeListener> contentListeners = new CopyOnWriteArrayList<>();
    private final List<RowSelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Object>> rowListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Object>> stateListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Object>> viewListeners = new CopyOnWriteArrayList<>();

    @NotNull
    private RefChangeListener coloring;
    @Nullable
    private GraphModel revision;
    @NotNull
    private List items = Collections.emptyList();
    @NotNull
    private List flatItems = Collections.emptyList();
    @NotNull
    private List selection = Collections.emptyList();
    @NotNull
    private Set selectedCommits = Collections.emptySet();
    @Nullable
    private Composite ownerRoot;
    /** The canvas the rows are painted in, null before install. */
    @Nullable
    GraphCanvas canvas;
    @Nullable
    private Consumer<Revelation> revealHandler;
    @Nullable
    private RootRefFilter rootRefFilter;
    @Nullable
    private BusyCursors cacheFactory;
    @Nullable
    private ActionBase defaultAction;
    @Nullable
    private Object contextMenu;
    /** The root directory of the repository whose graph is shown, null until a log is loaded. */
    @Nullable
    private java.nio.file.Path root;
    private final List<ActionBase> actions = new ArrayList<>();

    public GraphController(boolean hasMode, LastChangedProvider displaySettings, LogContext settings, RefColors refColors,
                           RefChangeListener defaultColoring, RefChangeListener legacyColoring, Preferences preferences,
                           StatLogger statistics) {
        this.hasMode = hasMode;
        this.displaySettings = displaySettings;
        this.settings = settings;
        this.refColors = refColors;
        this.defaultColoring = defaultColoring;
        this.legacyColoring = legacyColoring;
        this.preferences = preferences;
        this.statistics = statistics;
        this.coloring = defaultColoring;
    }

    // ---- controls ---------------------------------------------------------------------------

    /**
     * Creates the panel's control in the parent. Reveal requests raised by the panel go to the
     * handler; the filter tells which refs are roots of the shown graph.
     */
    public void install(@NotNull Composite parent, @NotNull Consumer<Revelation> revealHandler, @NotNull RootRefFilter rootRefFilter) {
        this.revealHandler = revealHandler;
        this.rootRefFilter = rootRefFilter;
        // The rows are painted by the graph canvas; a click there selects rows here. The canvas is
        // the panel's control, so the window's focus tracking sees the graph focused.
        final CommitRowPainter painter = new CommitRowPainter(this);
        canvas = new GraphCanvas(this, parent, new CanvasSettings(22, true), painter);
        this.ownerRoot = canvas.getControl();
        canvas.setRowPainter(painter);
        canvas.setRows(items);
        setContextMenu(contextMenu);
        canvas.setSelectionCallback(() -> {
            selection = new ArrayList(canvas.getSelection());
            fireSelection();
        });
        // A right click (which selected its row) shows the context menu at the clicked point.
        final Control control = canvas.getControl();
        control.addListener(SWT.MenuDetect, e -> {
            if (contextMenu instanceof MenuSource) {
                PopupMenus.showAtControl((MenuSource) contextMenu, control.toControl(e.x, e.y), control);
            }
        });
        fireState();
    }

    /** Commits dragged in the graph and dropped on another of its rows go to the handler. */
    public void setDropHandler(@NotNull SelectionCanvas.DropHandler handler) {
        if (canvas != null) {
            canvas.setDropHandler(handler);
        }
    }

    public void attach(@NotNull Composite parent, @NotNull Consumer<Revelation> revealHandler, @NotNull RootRefFilter rootRefFilter) {
        install(parent, revealHandler, rootRefFilter);
    }

    /**
     * The panel's control; null before install.
     */
    @Nullable
    public Control getOwnerRoot() {
        return ownerRoot;
    }

    @Nullable
    public Control getLayout() {
        return ownerRoot;
    }

    @NotNull
    public LastChangedProvider getDisplaySettings() {
        return displaySettings;
    }

    /**
     * The graph shown, which tells the repository whose commits the rows are; null while nothing
     * is shown.
     */
    @Nullable
    public GraphModel getRepositoryInfo() {
        return revision;
    }

    /** The selection of the panel as actions and menu entries see it. */
    @NotNull
    public ChooserItem getChooserItem() {
        return new ChooserItem(this);
    }

    public void setCacheFactory(@Nullable BusyCursors cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    public void setDefaultAction(@Nullable ActionBase defaultAction) {
        this.defaultAction = defaultAction;
    }

    public void setContextMenu(@Nullable Object contextMenu) {
        this.contextMenu = contextMenu;
        if (canvas != null && contextMenu instanceof MenuSource) {
            canvas.setContextMenu((MenuSource) contextMenu);
        }
    }

    /** The root directory of the repository whose graph is shown. */
    public void setRoot(@NotNull java.nio.file.Path root) {
        this.root = root;
    }

    @Nullable
    public java.nio.file.Path getRoot() {
        return root;
    }

    // ---- coloring ---------------------------------------------------------------------------

    /**
     * The coloring the graph is painted with now.
     */
    @NotNull
    public RefChangeListener getTheme() {
        return coloring;
    }

    @NotNull
    public RefChangeListener getColorScheme() {
        return getTheme();
    }

    /**
     * The coloring by ref lanes used before highlight coloring existed.
     */
    @NotNull
    public RefChangeListener getNodeCache() {
        return legacyColoring;
    }

    /**
     * Paints the graph with the given coloring from now on.
     */
    public void setColoring(@NotNull RefChangeListener coloring) {
        if (this.coloring == coloring) {
            return;
        }
        this.coloring = coloring;
        if (revision != null) {
            coloring.onRefChanged(revision);
        }
        fireState();
        fireView();
        refresh();
    }

    /**
     * Paints the graph with the adapter's selection scheme from now on; the scheme wraps the
     * coloring it was built on.
     */
    public void addFilter(@NotNull NodeFilterAdapter filter) {
        setColoring(filter.scheme);
    }

    /**
     * Adds the choices of the panel's own view options to the menu.
     */
    public void contributeMenuItems(@NotNull ActionMenuBuilder menu) {
        if (defaultAction != null) {
            menu.addItem(defaultAction);
        }
        for (ActionBase action : actions) {
            menu.addItem(action);
        }
    }

    /**
     * Adds an action to the graph's menu, after the default action.
     */
    public void addAction(@NotNull ActionBase action) {
        actions.add(action);
    }

    @Nullable
    public ActionBase getExtraMenuItem() {
        return defaultAction;
    }

    // ---- content ----------------------------------------------------------------------------

    /**
     * Shows a new graph: the revision it was built for, its rows and its rows without folding.
     * Rows selected before stay selected where they are still shown.
     */
    public void setContent(@Nullable GraphModel revision, @NotNull List items, @NotNull List flatItems) {
        this.revision = revision;
        this.items = new ArrayList(items);
        this.flatItems = new ArrayList(flatItems);
        // Each row's cell is connected with its parents' cells, and the coloring sees the new
        // graph before the rows are painted.
        for (Object item : this.items) {
            if (item instanceof LogGraphCommit) {
                final GraphCell cell = ((LogGraphCommit) item).getCell();
                for (LogGraphCommit parent : ((LogGraphCommit) item).getParents()) {
                    if (!cell.getLinkedCells().contains(parent.getCell())) {
                        cell.link(parent.getCell());
                    }
                }
            }
        }
        if (revision != null) {
            coloring.onRefChanged(revision);
        }
        fireState();
        final ControlPair kept = restoreSelection(Collections.emptyList(), new HashSet(selection), false, this.items, false);
        this.selection = kept != null ? new ArrayList((Set) kept.first) : new ArrayList();
        if (canvas != null && !canvas.getControl().isDisposed()) {
            canvas.setRows(this.items);
            canvas.setSelection(this.selection);
        }
        for (ContentChangeListener listener : contentListeners) {
            listener.contentChanged();
        }
        refresh();
    }

    @Nullable
    public Object getFileRevision() {
        return revision;
    }

    @Nullable
    public Object getGraph() {
        return revision;
    }

    @NotNull
    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    @NotNull
    public List getCommits() {
        return getItems();
    }

    /**
     * The row of the commit the log shows as its current revision, null when no row is marked
     * current.
     */
    @Nullable
    public LogGraphCommit getCurrentCommit() {
        for (Object item : items) {
            if (item instanceof LogGraphCommit && ((LogGraphCommit) item).isCurrent()) {
                return (LogGraphCommit) item;
            }
        }
        return null;
    }

    @NotNull
    public List getAllNodes() {
        return getItems();
    }

    @NotNull
    public List getFlatItems() {
        return Collections.unmodifiableList(flatItems);
    }

    public void clear() {
        setContent(null, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * Shows the first graph once the panel is installed.
     */
    public void loadInitial() {
        fireView();
        refresh();
    }

    /**
     * Repaints the panel.
     */
    public void refresh() {
        if (ownerRoot != null && !ownerRoot.isDisposed()) {
            ownerRoot.redraw();
            if (canvas != null) {
                canvas.getControl().redraw();
            }
        }
    }

    public void refreshView() {
        refresh();
    }

    public void refreshGraph() {
        fireState();
        refresh();
    }

    /**
     * Carries out a request on the shown commits.
     */
    public void submit(@NotNull Runnable request) {
        request.run();
    }

    // ---- selection --------------------------------------------------------------------------

    /**
     * Rows drawn as targets of the current links, in addition to the selection.
     */
    public void setSelectedCommits(@NotNull Set commits) {
        this.selectedCommits = new HashSet(commits);
        refresh();
    }

    /**
     * Selects the row of the commit; nothing happens when the commit is not shown.
     */
    public void selectCommit(@NotNull CommitId commitId) {
        for (Object item : items) {
            if (item instanceof LogGraphCommit && commitId.equals(((LogGraphCommit) item).getCommitId())) {
                selectItems(Collections.singletonList(item), true);
                return;
            }
        }
    }

    /**
     * Reveals the commit the ref points to, when the graph shows it; otherwise the user is told that
     * the ref is not shown.
     */
    public void reveal(@NotNull GitRef ref, @NotNull RevelationListener revealer, @NotNull DialogParent parent) {
        for (Object item : items) {
            if (!(item instanceof LogGraphCommit)) {
                continue;
            }
            for (CommitRowRef commitRef : ((LogGraphCommit) item).getRefs()) {
                if (ref.equals(commitRef.getRefName())) {
                    revealer.onRevelation(new Revelation(((LogGraphCommit) item).getCommitId(), null, RevelationMode.SET));
                    return;
                }
            }
        }
        Dialogs.showInfo("sgRevealRefNotShown", "Reveal", "'" + ref.getShortName() + "' is not shown in the Graph.",
                "Change the Graph's branch filter to show it.", false, parent);
    }

    public void selectItems(@NotNull List items, boolean reveal) {
        final List newSelection = new ArrayList(items);
        newSelection.retainAll(this.items);
        if (Objects.equals(newSelection, selection)) {
            return;
        }
        selection = newSelection;
        if (canvas != null && !canvas.getControl().isDisposed()) {
            canvas.setSelection(selection);
        }
        fireSelection();
        refresh();
    }

    /**
     * The selected rows, in the order they are shown; null when none is selected.
     */
    @Nullable
    public List getSelection() {
        if (selection.isEmpty()) {
            return null;
        }
        final List ordered = new ArrayList(items);
        ordered.retainAll(selection);
        return ordered;
    }

    /**
     * The row the selection was last made at (the last selected row shown), null without
     * selection.
     */
    @Nullable
    public Object getFocusedNode() {
        final List selected = getSelection();
        return selected != null ? selected.get(selected.size() - 1) : null;
    }

    @NotNull
    public List getSelectedNodes() {
        final List result = getSelection();
        return result != null ? result : Collections.emptyList();
    }

    @NotNull
    public List getSelectedCommits() {
        return getSelectedNodes();
    }

    /**
     * The ids of the selected commits, each once, in selection order; they seed the graph's
     * highlight.
     */
    @Override
    @NotNull
    public List getIds() {
        final List result = new ArrayList();
        for (Object row : getSelectedNodes()) {
            if (!(row instanceof LogGraphCommit)) {
                continue;
            }
            final CommitId id = ((LogGraphCommit) row).getCommitId();
            if (id != null && !result.contains(id)) {
                result.add(id);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * The graph the selection was made in; null without selection.
     */
    @Nullable
    public Object getSelectedRevision() {
        return selection.isEmpty() ? null : revision;
    }

    /**
     * Which of the new rows to select after the graph changed from oldRows to rows: the rows of the
     * old selection that are still shown, kept also when the filter was switched. Null when none
     * of them is still shown.
     */
    @Nullable
    public ControlPair restoreSelection(@NotNull List oldRows, @NotNull Set oldSelection, boolean oldFilterActive,
                                        @NotNull List rows, boolean filterActive) {
        // A graph read again has rows of its own: the rows of the selected commits stay selected.
        final Set commits = new HashSet();
        for (Object row : oldSelection) {
            if (row instanceof LogGraphCommit) {
                commits.add(((LogGraphCommit) row).getCommitId());
            }
        }
        final Set restored = new LinkedHashSet();
        for (Object row : rows) {
            if (oldSelection.contains(row) || row instanceof LogGraphCommit && commits.contains(((LogGraphCommit) row).getCommitId())) {
                restored.add(row);
            }
        }
        if (restored.isEmpty()) {
            return null;
        }
        // The selection is kept visible only when the filter did not change in between.
        return new ControlPair(restored, oldFilterActive == filterActive);
    }

    // ---- listeners --------------------------------------------------------------------------

    public void addListener(@NotNull ContentChangeListener listener) {
        contentListeners.add(listener);
    }

    public void addListener(@NotNull RowSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void addContentListener(@NotNull ContentChangeListener listener) {
        addListener(listener);
    }

    public void addContentChangeListener(@NotNull ContentChangeListener listener) {
        addListener(listener);
    }

    public void addChangeListener(@NotNull ContentChangeListener listener) {
        addListener(listener);
    }

    public void addSelectionListener(@NotNull RowSelectionListener listener) {
        addListener(listener);
    }

    public void addRowSelectionListener(@NotNull RowSelectionListener listener) {
        addListener(listener);
    }

    /**
     * The listener gets the selected rows, or null, whenever the selection changes.
     */
    public void addRowSelectionListener(@NotNull Consumer<Object> listener) {
        rowListeners.add(listener);
    }

    /**
     * The listener gets the graph whenever the coloring or the shown graph is rebuilt.
     */
    public void addStateListener(@NotNull Consumer<Object> listener) {
        stateListeners.add(listener);
    }

    /**
     * The listener gets this controller whenever its view options change.
     */
    public void addViewListener(@NotNull Consumer<Object> listener) {
        viewListeners.add(listener);
    }

    private void fireSelection() {
        // The highlight colorings follow the selected commits.
        fireState();
        for (RowSelectionListener listener : selectionListeners) {
            listener.rowSelectionChanged();
        }
        final List current = getSelection();
        for (Consumer<Object> listener : rowListeners) {
            listener.accept(current);
        }
    }

    private void fireState() {
        for (Consumer<Object> listener : stateListeners) {
            listener.accept(revision);
        }
    }

    private void fireView() {
        for (Consumer<Object> listener : viewListeners) {
            listener.accept(this);
        }
    }
}
