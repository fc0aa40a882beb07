/*
 * Shows a log's changed files either in one mixed table or in a working-tree table and an index
 * table stacked in a CardStack, with the container switching between the two views. applyState
 * fills the mixed table with all files and each split table with its partition, then
 * updateSelection picks the view and card. The active table, chosen by mixedMode and
 * indexSelected, answers the LogFilesView queries. A selection change in any table runs
 * notifyListeners, which is silenced while applyState runs. Selecting in a split table makes it
 * active and clears the other table's selection. Whether the split view is used comes from a
 * stored preference.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogFilesPanel implements LogFilesView {

    /**
     * One instance serves every table of every panel; it keeps no instance state.
     */
    private static final FileTransferHandler transferHandler = new FileTransferHandler();
    /**
     * Installed as the row equality of the working-tree and index tables only; the mixed table
     * keeps its own.
     */
    private final static PairComparator sameFileComparator =
            (first, second) -> equalsExceptType((LogFile) first, (LogFile) second);

    /**
     * Runnables added by runWhenReady; notifyListeners runs them in insertion order, and one added
     * twice runs twice.
     */
    private final List listeners = new ArrayList();
    final Labels repository;
    private final Preferences settings;

    private final ContainerPanel container;
    private final FileTable mixedPanel;

    private final CardStack detailPane;
    private final FileTable wtPanel;
    private final FileTable indexPanel;

    /**
     * When false, updateSelection always shows the mixed table; applySeparateWtIndex also stores
     * it in the preferences.
     */
    boolean separateWtIndex;
    /**
     * In the split view this chooses the active table; in mixed mode notifyListeners keeps it in
     * step with the mixed selection, so the same side is active when the split view returns.
     */
    private boolean indexSelected;
    /**
     * Set only by showPanel, and true while the container shows the mixed table.
     */
    private boolean mixedMode;
    private String title;
    /**
     * True only inside applyState, so the tables' selection events during loading reach no
     * listener.
     */
    private boolean updating;

    // Files match by path, no matter whether they come from the working tree or the index
    private static boolean equalsExceptType(LogFile a, LogFile b) {
        if (a == b) {
            return true;
        }
        // Casts to WorkingTreeEntry without a check, so both arguments must be WorkingTreeEntry unless they are
        // the same object.
        WorkingTreeEntry ca = (WorkingTreeEntry) a;
        WorkingTreeEntry cb = (WorkingTreeEntry) b;
        // Objects.equals lets two null paths count as equal.
        return Objects.equals(ca.getPath(), cb.getPath());
    }

    /**
     * Builds the mixed table in the container first, then the CardStack with both split tables,
     * created in the order the platform prefers. The stored split preference is applied last
     * because it reads and switches the tables built above.
     */
    public LogFilesPanel(String name, LogContext context, RepositoryContext ctx,
                  LastChangedProvider lastChanged, Labels labels, Composite parent) {

        repository = labels;
        settings = ctx.getPreferences();
        Strings strings = ctx.getConfigManager().getStrings();

        // One runnable shared by all three tables, so a selection change in any of them reaches
        // notifyListeners.
        Runnable changeListener = () -> notifyListeners();

        container = new ContainerPanel(parent);
        container.setData("miratra.border", Boolean.FALSE);
        mixedPanel = createMixedPanel(context, labels, changeListener, strings, container);
        // The supplier is read each time it is needed, so a title set later by applyState replaces
        // the panel name.
        mixedPanel.setEmptyText((Supplier<String>) () -> title != null ? title : name);

        detailPane = new CardStack(container, LogFilesPlatform.getCardStackStyle());
        detailPane.setData("miratra.border", Boolean.FALSE);

        if (LogFilesPlatform.PLATFORM.prefersWtFirst()) {
            wtPanel = createWtPanel(context, labels, lastChanged, changeListener, strings, detailPane);
            indexPanel = createIndexPanel(context, labels, lastChanged, changeListener, strings, detailPane);
        } else {
            indexPanel = createIndexPanel(context, labels, lastChanged, changeListener, strings, detailPane);
            wtPanel = createWtPanel(context, labels, lastChanged, changeListener, strings, detailPane);
        }
        // The filter keeps the files whose name matches as the preferences say.
        final NameFilterFunction names = new NameFilterFunction(ctx.getFileTableSettings(), true);
        // A single filter instance is shared by the three tables.
        mixedPanel.setFilterProvider(names);
        wtPanel.setFilterProvider(names);
        indexPanel.setFilterProvider(names);

        Layouts.fill(detailPane);

        // Defaults to the split view when nothing is stored; the chosen value is written back to
        // the preferences.
        applySeparateWtIndex(settings.getBoolean("log.files.git.separateWtIndex", true));
    }

    @Override
    public boolean isDisposed() {
        return mixedPanel.isDisposed();
    }

    @Override
    public void setRowFormatter(@NotNull Function function) {
        mixedPanel.setColumnFunction(function);
        wtPanel.setColumnFunction(function);
        indexPanel.setColumnFunction(function);
    }

    @Override
    public List getVisibleItems() {
        // Only the active table's rows, unlike getShownItems, which may span both split tables.
        return getActivePanel().getRows();
    }

    /** The rows of the tables shown: the mixed one, or the working-tree and the index tables. */
    List getShownItems() {
        if (mixedMode) {
            return mixedPanel.getRows();
        }
        // A file that partition put on both sides is listed from both tables, so it can appear
        // twice.
        List rows = new ArrayList(wtPanel.getRows());
        rows.addAll(indexPanel.getRows());
        return rows;
    }

    @Override
    public void setSelectedItems(Set paths) {
        FileTable table = getActivePanel();
        // Only a selection that differs from the active table's is applied, so listeners hear of
        // real changes alone.
        if (!CollectionTools.sameElements(paths, table.getSelection()))
            applyFiles(paths, table);
    }

    @Override
    public void refresh() {
        getActivePanel().refresh();
    }

    @Override
    public void addChangeListener(MenuSource menu) {
        mixedPanel.setRowActionHandler(menu);
        wtPanel.setRowActionHandler(menu);
        indexPanel.setRowActionHandler(menu);
    }

    @Override
    public void setSorter(ActionBase handler) {
        mixedPanel.addDefaultAction(handler);
        wtPanel.addDefaultAction(handler);
        indexPanel.addDefaultAction(handler);
    }

    @Override
    public void setRoot(LogFile file) {
        // A file of the other split table is selected there, which makes that table the active one.
        if (!mixedMode && !getActivePanel().getRows().contains(file)) {
            setIndexMode(!indexSelected);
        }
        // Selects in whichever table is active after the switch above.
        getActivePanel().selectObject(file);
        // Listeners are told even if the selection did not change.
        notifyListeners();
    }

    @Override
    public List getItems() {
        return getActivePanel().getSelection();
    }

    @Override
    public Set getExpandedNodes() {
        // Returns the controls of all three tables, whichever view is shown.
        Set set = new HashSet();
        set.add(mixedPanel.getControl());
        set.add(wtPanel.getControl());
        set.add(indexPanel.getControl());
        return set;
    }

    @Override
    public void runWhenReady(Runnable listener) {
        // Listeners are never removed in this class; each one runs on every later notification.
        listeners.add(listener);
    }

    @Override
    public int getRowCount() {
        return getActivePanel().getRowCount();
    }

    @Override
    public void setFilterText(@Nullable String str) {
        // The same text goes to all three tables, so switching views keeps the filter.
        mixedPanel.setFilterText(str);
        wtPanel.setFilterText(str);
        indexPanel.setFilterText(str);
    }

    @Override
    public void applyState(List files, Set paths, boolean keepSelection, String title) {
        this.title = title;
        updating = true;
        try {
            Selection.apply(files, paths, keepSelection, mixedPanel);

            ArrayList wtFiles = new ArrayList(files.size());
            // Each list is sized to the whole input, the most either side can receive.
            ArrayList indexFiles = new ArrayList(files.size());
            partition(files, wtFiles, indexFiles);

            HashSet wtPaths = new HashSet(paths.size());
            HashSet indexPaths = new HashSet(paths.size());
            partition(paths, wtPaths, indexPaths);

            Selection.apply(wtFiles, wtPaths, keepSelection, wtPanel);
            Selection.apply(indexFiles, indexPaths, keepSelection, indexPanel);

            // Runs while updating is still true, so the notification from switchPanel is dropped
            // as well.
            updateSelection();
        } finally {
            updating = false;
        }
    }

    @Override
    @Nullable
    public LogFile getSelectedNode() {
        // The cast assumes the rows are LogFile objects; null comes back when there is no single
        // selection.
        return (LogFile) getActivePanel().getSingleSelection();
    }

    @Override
    public void expandAll() {
        // Moves the focus into the list shown, e.g. from the filter field.
        getActivePanel().getControl().setFocus();
    }

    // Labels calls this after it refilled or cleared the view, so the listeners hear of it.
    @Override
    public void collapseAll() {
        notifyListeners();
    }

    public void notifyListeners() {
        // Returns at once during applyState, so neither indexSelected nor any listener changes
        // while the tables load.
        if (updating) {
            return;
        }
        // Track whether the file selected in the mixed view lies in the index
        if (mixedMode) {
            LogFile file = (LogFile) mixedPanel.getSingleSelection();
            // With no single selection, indexSelected keeps its last value.
            if (file != null) {
                indexSelected = DiffLocation.locationOf(file, Kind.mixed) == Kind.index;
            }
        }
        // Iterates over a copy, so a listener that registers another one during the loop does not
        // disturb the iteration, and the new one waits for the next round.
        Runnable[] runnables = (Runnable[]) listeners.toArray(new Runnable[0]);
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    @Override
    public Control getControl() {
        return container;
    }

    @Override
    public void setBusy(boolean enabled) {
        setPanelFlag(enabled, mixedPanel);
        setPanelFlag(enabled, wtPanel);
        setPanelFlag(enabled, indexPanel);
    }

    @Override
    public void runAfterUpdate(Runnable callback) {
        // The callback goes to all three tables, so it runs whichever view is shown.
        mixedPanel.addSelectionListener(callback);
        wtPanel.addSelectionListener(callback);
        indexPanel.addSelectionListener(callback);
    }

    @Override
    @NotNull
    public Kind getModel() {
        // For example, the split view with the index table active gives Kind.index, while the
        // mixed view gives Kind.mixed whatever indexSelected holds.
        return mixedMode ? Kind.mixed : indexSelected ? Kind.index : Kind.wt;
    }

    public ActionBase createHandler(ChangeNotifier notifier) {
        return new FilterListener(this, notifier);
    }

    private FileTable getActivePanel() {
        return mixedMode ? mixedPanel : indexSelected ? indexPanel : wtPanel;
    }

    private void applyFiles(Set paths, FileTable table) {
        // An empty set clears the selection only if there is one, avoiding a needless
        // notification.
        if (paths.size() > 0) {
            table.setSelectedItems(paths);
            notifyListeners();
        } else if (table.getSelectionCount() > 0) {
            table.setSelectedItems(Collections.emptyList());
            notifyListeners();
        }
    }

    private void setPanelFlag(boolean enabled, FileTable panel) {
        // setEnabled is called only when the state actually differs.
        if (panel.isEnabled() != enabled) {
            panel.setEnabled(enabled);
        }
    }

    /**
     * Records the chosen side even when tables are not split, so getMode answers correctly later;
     * the other table loses its selection so only one side is ever selected, without notifying its
     * listeners, which would switch back to it.
     */
    private void switchPanel(boolean index, boolean forceRefresh) {
        indexSelected = index;
        // With no split view there is no other table to clear or refresh, and listeners are not
        // told.
        if (!separateWtIndex) {
            return;
        }
        if (index) {
            // The newly active table is refreshed when forced, or when focus was on the table
            // being left.
            if (forceRefresh || hasFocus(wtPanel)) {
                indexPanel.refresh();
            }
            wtPanel.suspendUpdates();
            wtPanel.setSelectedItems(Collections.emptyList());
            wtPanel.resumeUpdates();
        } else {
            if (forceRefresh || hasFocus(indexPanel)) {
                wtPanel.refresh();
            }
            indexPanel.suspendUpdates();
            indexPanel.setSelectedItems(Collections.emptyList());
            indexPanel.resumeUpdates();
        }
        // Listeners are told only after the other table's selection has been cleared.
        notifyListeners();
    }

    private boolean hasFocus(FileTable panel) {
        return panel.getControl().isFocusControl();
    }

    private FileTable createMixedPanel(LogContext context,
                                       Labels labels, Runnable runnable, Strings strings, Composite table) {
        return createPanel(Kind.mixed, context, labels, null, runnable,
                strings.get("git.log.files.mixed"), table);
    }

    private FileTable createWtPanel(LogContext context,
                                    Labels labels, LastChangedProvider lastChanged, Runnable runnable, Strings strings, Composite panel) {
        FileTable wtTable =
                createPanel(Kind.wt, context, labels, lastChanged, runnable,
                        strings.get("git.log.files.wt"), panel);
        // Selecting here makes the working-tree table active and clears the index table's
        // selection through switchPanel.
        wtTable.addSelectionListener(() -> setIndexMode(false));
        wtTable.setRowEquality(sameFileComparator);
        return wtTable;
    }

    private FileTable createIndexPanel(LogContext context,
                                       Labels labels, LastChangedProvider lastChanged, Runnable runnable, Strings strings, Composite panel) {
        FileTable indexTable =
                createPanel(Kind.index, context, labels, lastChanged, runnable,
                        strings.get("git.log.files.index"), panel);
        // Selecting here makes the index table active and clears the working-tree table's
        // selection.
        indexTable.addSelectionListener(() -> setIndexMode(true));
        indexTable.setRowEquality(sameFileComparator);
        return indexTable;
    }

    /**
     * Builds one headerless table with name, relative-path, kind-specific, Filter and Decorator
     * columns, plus hidden extension and, when a provider is given, last-changed columns. build
     * and finish run only after all columns are added; then drag-and-drop and the change listener
     * are attached.
     */
    private FileTable createPanel(Kind type, LogContext context,
                                  Labels labels, @Nullable LastChangedProvider lastChanged, Runnable runnable,
                                  String repository, Composite parent) {
        FileTable panel = new FileTable(true, parent);
        panel.setHeaderVisible(false);
        panel.addColumn(Builder.createNameColumn(type, context, Composites.wrap(parent), labels),
                true, 200);
        panel.addColumn(Builder.createRelativePathColumn(type, context, Composites.wrap(parent), labels),
                false, 500);
        panel.addColumn(type == Kind.index ? new IndexContent() : type == Kind.wt ? new StateType() : new ColumnSorter(),
                true, 60);
        panel.addColumn(new Filter(labels), true, 200);
        panel.addColumn(new Decorator(), true, 150);
        // The mixed table is created with a null provider, so only the split tables get the
        // last-changed columns.
        if (lastChanged != null) {
            panel.setColumnVisible(new LastChangedColumn(this, "Last Changed On", lastChanged), false);
            panel.setColumnVisible(new LastChangedSortColumn(this), false);
        }
        panel.setColumnVisible(new ExtensionColumn(this, "Ext.", labels), false);
        // Room for at least two rows of 100 characters.
        panel.setPreferredSizeByRows(2, 100);
        // Rows sort by name, then by relative directory.
        panel.setSortColumns(new Column[]{new Column("Name", false), new Column("Relative Directory", false)});
        // The title string obtained from strings is used as the key for the table's stored state,
        // so each kind keeps its own.
        panel.setStateKey(repository);
        panel.build();
        panel.finish();
        TableConfig.apply(panel, 3, transferHandler);
        panel.addSelectionListener(runnable);
        return panel;
    }

    // Splits the files into working tree and index entries; a file may belong to both
    private static void partition(Collection files, Collection wtFiles,
                                  Collection indexFiles) {
        // Stops at the first entry that is not a WorkingTreeEntry, leaving the output partly filled.
        for (LogFile file : (Collection<LogFile>) files) {
            if (!(file instanceof WorkingTreeEntry)) {
                return;
            }
            WorkingTreeEntry commit = (WorkingTreeEntry) file;
            // Both checks run, so an entry can go to both sides. For example, A (working tree
            // only) and B (both) give working tree [A, B] and index [B].
            if (LogFilesPlatform.isWtEntry(commit)) {
                wtFiles.add(commit);
            }
            if (LogFilesPlatform.isIndexEntry(commit)) {
                indexFiles.add(commit);
            }
        }
        // Reached only when every entry was a WorkingTreeEntry; it holds when each entry went to
        // at least one side.
        Assertions.check(wtFiles.size() + indexFiles.size() >= files.size());
    }

    /**
     * Stores the mode and picks the view again. In the split view it makes active the side holding
     * more of the previously selected files, then reselects them.
     */
    private void applySeparateWtIndex(boolean enabled) {
        separateWtIndex = enabled;
        settings.putBoolean("log.files.git.separateWtIndex", enabled);
        // Captured before updateSelection, since switching sides clears the other split table's
        // selection.
        List files = getActivePanel().getSelection();
        updateSelection();
        if (!mixedMode) {
            List wtFiles = new ArrayList();
            List indexFiles = new ArrayList();
            partition(files, wtFiles, indexFiles);
            // For example, one working-tree file and two index files choose the index side; a tie
            // chooses the working tree.
            setIndexMode(indexFiles.size() > wtFiles.size());
        }
        // setSelectedItems skips this when the active table already has exactly these files
        // selected.
        setSelectedItems(new HashSet(files));
    }

    /**
     * Shows the mixed table when the split view is off or both split tables are empty. Otherwise
     * it shows the split view, with only the non-empty table as the card when the other is empty.
     */
    private void updateSelection() {
        if (!separateWtIndex) {
            showPanel(true);
            return;
        }
        boolean empty1 = wtPanel.getRowCount() == 0;
        boolean empty2 = indexPanel.getRowCount() == 0;
        if (empty1 && empty2) {
            showPanel(true);
            return;
        }
        showPanel(false);
        if (empty2) {
            // Focus is read before setCard hides the index table, so switchPanel can refresh the
            // working-tree table if focus was on the table being hidden.
            boolean focus = hasFocus(indexPanel);
            detailPane.setCard(wtPanel.getControl());
            switchPanel(false, focus);
            return;
        }
        if (empty1) {
            boolean focus = hasFocus(wtPanel);
            detailPane.setCard(indexPanel.getControl());
            switchPanel(true, focus);
            return;
        }
        // When both tables hold rows, no single card is chosen and the active side stays as it
        // was.
        detailPane.setCard(null);
    }

    private void showPanel(boolean mixed) {
        // Read before mixedMode changes, so it reflects the table being left.
        boolean focused = hasFocus(getActivePanel());
        mixedMode = mixed;
        Control current = container.getCurrentControl();
        if (mixed) {
            // mixedMode is already updated even when the view is unchanged, so the active table
            // follows the call either way.
            if (current == mixedPanel.getControl()) {
                return;
            }
            container.setControl(mixedPanel.getControl());
        } else {
            if (current == detailPane) {
                return;
            }
            container.setControl(detailPane);
        }
        // The newly active table is refreshed only if focus was on the old one and the view really
        // changed.
        if (focused) {
            getActivePanel().refresh();
        }
    }

    private void setIndexMode(boolean index) {
        // Switches sides without forcing a refresh.
        switchPanel(index, false);
    }
}
