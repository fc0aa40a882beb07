/*
 * Shows a list of row objects in an SWT virtual Table, one item per row, with columns described by
 * ColumnDefinition objects whose visibility, order and widths live in a ColumnModel. Setters that
 * assert the table is still null must run before createTable, which build, finish or the size-hint
 * methods reach; createTable assembles the widget style from them and registers one
 * TableItemListener for measure, set-data, paint, erase and selection events, which the
 * package-private on… handlers serve per item. New content enters through applyRows, which
 * filters, sorts, resets the virtual item count, clears the items so they refill lazily, sizes the
 * columns and restores the selection. Selection, refresh, enabled and data-changed listeners are
 * plain Runnables, and the updateDepth counter silences selection listeners while rows are
 * replaced. Column state can be kept in a static map by key and written back into the same Options
 * object when the widget is disposed.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.gui.theme.ThemeDefaults;
import com.miratra.q.gui.theme.ThemeManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.util.Collections.emptyList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;

public final class FileTable implements ViewBase {

  final static JdkLogger logger = LoggerFactory.getLogger("q.table");

  /**
   * Caps how many leading items redrawRows repaints before columns are packed or fitted, when
   * columns are resizable; read once when the class loads.
   */
  private static final int minRowCountToLoad = Settings.getInt("table.minRowCountToLoad", 0, 10000, 50);
  /**
   * Read on each applySelection, so a change takes effect without a restart: true selects through
   * Table.setSelection, which also scrolls the selection into view, and false deselects and
   * selects without moving the view.
   */
  private static final BooleanProperty scrollToSelectionOption = new @QPropDescB(
      key = "table.scrollToSelection",
      def = true,
      needsRestart = false,
      desc = "By default, the table scrolls to selection, e.g. after resorting. To disable that behavior, set this option to `false`."
  ) ScrollToSelectionProperty();
  /**
   * Read once when the class loads, so every table built afterwards gets the same Ctrl+C or Cmd+C
   * behavior.
   */
  private static final boolean copySelectionWithCtrlC = new @QPropDescB(
      key = "table.copySelectionWithCtrlC",
      def = true,
      desc = "This option defines whether Ctrl+C or Cmd+C is used for copying selected rows for all table controls."
  ) CopySelectionWithCtrlCProperty().getValue();

  /**
   * Stays null outside GTK or when the lookup failed; updateFocusIndex also sets it back to null
   * after a failed call, so the reflective call is not tried again by any table.
   */
  private static Method setFocusIndexMethod = null;
  /** The column states of the tables that keep theirs under a key, see setStateKey. */
  private static final Map<String, Options> statesByKey = new HashMap<>();

  static {
    if (UiPlatform.isGtk()) {
      try {
        // GTK only: lets the keyboard focus row follow the selection
        setFocusIndexMethod = Table.class.getDeclaredMethod("setFocusIndex", Integer.TYPE);
        setFocusIndexMethod.setAccessible(true);
      } catch (final NoSuchMethodException e) {
        logger.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Registers defaults under the theme keys this class uses; setEmptyText draws its text with the
   * light one.
   */
  public static void registerThemeDefaults(final ThemeDefaults theme) {
    theme.setDefault("table.auxiliary.foregroundDark", ColorSetting.DARK);
    theme.setDefault("table.auxiliary.foregroundLight", ColorSetting.gray(0xA0));
  }

  /**
   * Holds every column definition with its state (visible, width); the SWT columns are built from
   * its visible list in createTable and rebuildColumns.
   */
  private final ColumnModel columns = new ColumnModel();

  /**
   * Each list runs its listeners in the order they were added; only selectionListeners are copied
   * before running, so a selection listener may add or remove selection listeners while they run.
   */
  private final List<Runnable> enabledListeners = new ArrayList<>();
  private final List<Runnable> refreshListeners = new ArrayList<>();
  private final List<Runnable> dataChangedListeners = new ArrayList<>();
  private final List<Runnable> selectionListeners = new ArrayList<>();

  private final Composite parent;
  private final boolean sortable;
  private final ColumnMenuModel columnMenuModel = new ColumnMenuModel(this);

  /**
   * Used only by applyRows, to decide whether the new rows equal the old ones except for the one
   * selected row that was removed.
   */
  private PairComparator rowEquality = PairComparator.DEFAULT;
  /**
   * Consulted first by rowComparator; a non-zero result decides, zero falls back to the header
   * sorter.
   */
  private Comparator customComparator;
  private @Nullable RowTooltipProvider tooltipProvider;

  /**
   * The filtered and sorted rows now shown: item i of the virtual table shows rows.get(i), so
   * every item index taken from the table indexes this list.
   */
  private @NotNull List rows = emptyList();
  /** The rows last applied, before the filter text dropped any. */
  private @NotNull List unfilteredRows = emptyList();
  private @Nullable String filterText;
  /**
   * False until the first applyRows; before that, column resize events and packColumns do not
   * write widths into the column state.
   */
  private boolean columnWidthsReady;
  private Runnable afterColumnChange;
  private boolean singleSelect;
  private ColumnLayoutHandler columnLayoutHandler;
  private boolean headerVisible = true;
  /**
   * Null until createTable; most methods dereference it and so need the table built first.
   */
  Table table;
  /**
   * Set only for sortable tables in createTable; applyRows skips sorting while it is null.
   */
  private Comparator rowComparator;
  /**
   * The header sorter of a sortable table, created in createTable and given resortRows; null for
   * tables that are not sortable.
   */
  private TableSorter columnSizer;
  private boolean autoSizeColumns = true;
  private boolean columnsMoveable = true;
  private boolean columnsResizable = true;
  boolean topRowPending;
  /**
   * While above zero, notifySelectionChanged does nothing; applyRows raises it while it replaces
   * the rows, and suspendUpdates and resumeUpdates let callers do the same.
   */
  private int updateDepth;
  private ContextRegistry hyperlinkHandler;
  @Nullable Listener mouseListener;
  @Nullable Menu hoverMenu;
  @Nullable MenuSource rowActionHandler;
  @Nullable SelectionAdapterBase selectionAdapter;
  @Nullable Menu columnMenu;
  @Nullable Point lastClickPoint;
  private CursorController cursorController;
  /**
   * Nesting depth of setRedrawEnabled(false) calls; redraw is switched on again only when it
   * returns to zero.
   */
  private int redrawSuspendCount;
  private boolean localizeHeaders = true;
  /**
   * Sort columns and column state given before the table existed; finish applies each once and
   * clears it.
   */
  private @Nullable Column[] pendingSortColumns;
  private @Nullable Options pendingOptions;
  /** Whether typing into the table filters its rows; see enableFilter. */
  private boolean typeFilterEnabled;
  /** Decides which rows the filter text keeps, instead of the visible columns' texts. */
  private @Nullable TextFilter filterProvider;

  /**
   * Only stores the arguments; the widget is created later by createTable, so the configuration
   * setters may still be called.
   */
  public FileTable(final boolean sortable, final @NotNull Composite parent) {
    this.sortable = sortable;
    this.parent = parent;
  }

  @Override
  public boolean isDisposed() {
    // Answers false while the table has not been created yet.
    return table != null && table.isDisposed();
  }

  public boolean isSortable() {
    return sortable;
  }

  public int getRowCount() {
    return table.getItemCount();
  }

  /**
   * A read-only view of the live list: it follows in-place sorting by resortRows but keeps showing
   * the old list after applyRows swaps in a new one.
   */
  public List getRows() {
    return Collections.unmodifiableList(rows);
  }

  /**
   * Not forced and without keeping the top row, so nothing happens when the filtered and sorted
   * rows equal the current ones.
   */
  public void setRows(final @NotNull List rows) {
    applyRows(rows, false, false);
  }

  /**
   * force refills the items even when the rows are unchanged; keepTop keeps the first selected row
   * at the same distance from the top of the view.
   */
  public void applyRows(final @NotNull List newRows, final boolean force, final boolean keepTop) {
    // The unfiltered copy is what refresh and setFilterText start from, so clearing or changing
    // the filter brings back rows it dropped earlier.
    unfilteredRows = new ArrayList(newRows);
    // sort the new rows if the table is sortable
    final List rows = filterRows(newRows);
    // A comparator that breaks its contract can make List.sort throw IllegalArgumentException; the
    // error is logged and the rows are shown in whatever order the failed sort left them.
    if (rowComparator != null && rows.size() > 0) {
      try {
        rows.sort(rowComparator);
      } catch (final IllegalArgumentException e) {
        logger.error("error sorting " + rows.size() + " rows by " + columnSizer.toString(), e);
      }
    }

    final List oldRows = getRows();
    // List.equals compares element by element, so unchanged content with force false returns
    // before any widget work or listener call.
    if (!force && rows.equals(oldRows)) {
      return;
    }

    final List selectedItems = getSelection();
    int newTopIndex = -1;
    // Example: the selected row was at index 12 with the top at 10, an offset of 2; if it is now
    // at index 30 the new top is 28. When the result would be negative, or the row is gone, the
    // top index is left alone.
    if (keepTop && !selectedItems.isEmpty()) {
      final int oldTopIndex = table.getTopIndex();
      final int oldIndex = oldRows.indexOf(selectedItems.get(0));
      // Every selected row comes from the old rows list, so it must be found there.
      Assertions.check(oldIndex >= 0);
      final int oldRelTopIndex = oldIndex - oldTopIndex;
      final int newAbsIndex = rows.indexOf(selectedItems.get(0));
      if (newAbsIndex >= 0) {
        // keep the selected row at the same visual position
        newTopIndex = newAbsIndex - oldRelTopIndex;
      }
    }

    List selection = selectedItems;
    final boolean reselect;
    // check whether exactly the selected row was removed
    if (selectedItems.size() == 1 && rows.size() > 0 && rows.size() == oldRows.size() - 1) {
      final int oldIndex = getSelectionIndex();
      Assertions.check(oldIndex >= 0);
      // Identity is required here, so an equal but different object at the selection index does
      // not count.
      if (oldRows.get(oldIndex) == selectedItems.get(0)) {
        int i = 0;
        boolean areSameExcept = true;
        // Rows before oldIndex are compared at the same index and rows after it with the old row
        // one further down; index oldIndex itself compares nothing. Example: old [a,b,c,d] with b
        // selected at 1 and new [a,c,d]: new 0 is compared with old 0 and new 2 with old 3.
        for (int size = rows.size(); i < size; i++) {
          if (i < oldIndex) {
            if (!rowEquality.areEqual(oldRows.get(i), rows.get(i))) {
              areSameExcept = false;
              break;
            }
          } else if (i > oldIndex) {
            if (!rowEquality.areEqual(oldRows.get(i + 1), rows.get(i))) {
              areSameExcept = false;
              break;
            }
          }
        }

        reselect = areSameExcept;
      } else {
        reselect = false;
      }

      if (reselect) {
        // When the removed row was the last one, oldIndex equals the new size and the new last row
        // is selected; example: old size 5, selection at 4, new size 4 selects index 3.
        selection = singletonList(rows.get(oldIndex < rows.size() ? oldIndex : (oldIndex - 1)));
      }
    } else {
      reselect = false;
    }

    // Silences selection listeners while items and selection are replaced; after the finally block
    // they are notified once, and only if the selected objects changed.
    updateDepth++;
    try {
      this.rows = rows;
      columnWidthsReady = true;

      // On macOS only, the client area is compared before and after the item count changes, and
      // when it differs a Resize event is sent by hand so resize listeners, such as the one
      // setColumnWeight installs, see the new size.
      final boolean mac = UiPlatform.isMacOS();
      final Rectangle contentBoundsBefore = mac ? table.getClientArea() : null;

      // Visibility is read before setItemCount and set again after it, so the table ends as
      // visible or hidden as it was.
      final boolean visible = table.getVisible();
      table.setItemCount(rows.size());
      table.setVisible(visible);

      // Clearing makes the virtual table ask for every item again through SetData, so onSetData
      // fills the visible items from the new rows list on demand.
      table.clearAll();

      final Rectangle contentBoundsAfter = mac ? table.getClientArea() : null;
      if (contentBoundsBefore != null && contentBoundsAfter != null &&
          (contentBoundsBefore.width != contentBoundsAfter.width ||
          contentBoundsBefore.height != contentBoundsAfter.height)) {
        table.notifyListeners(SWT.Resize, null);
      }

      // With auto-sizing, columns are packed to their content; otherwise sizeColumns applies the
      // stored widths, and only when there are rows.
      if (autoSizeColumns) {
        packColumnsIfNeeded();
      } else if (rows.size() > 0) {
        sizeColumns();
      }

      if (newTopIndex >= 0) {
        table.setTopIndex(newTopIndex);
      }

      // Selected objects missing from the new rows are dropped by getIndices, so the selection can
      // shrink or become empty here.
      setSelectedItems(selection);
    } finally {
      updateDepth--;
    }

    // Runs after updateDepth is lowered again; refresh listeners run on every applyRows that gets
    // past the equality check.
    notifyRefresh();

    final List newSelection = getSelection();
    if (!Objects.equals(selectedItems, newSelection)) {
      notifySelection();
    }
  }

  public Control getControl() {
    return table;
  }

  public Control getSwtControl() {
    return table;
  }

  public Table getTable() {
    return table;
  }

  public void setRowEquality(final @NotNull PairComparator rowEquality) {
    this.rowEquality = rowEquality;
  }

  /**
   * @see Table#getSelectionCount()
   */
  public int getSelectionCount() {
    return table.getSelectionCount();
  }

  /**
   * @see Table#getSelectionIndices()
   */
  public int[] getSelectionIndices() {
    return table.getSelectionIndices();
  }

  /**
   * @see Table#getSelectionIndex()
   */
  public int getSelectionIndex() {
    return table.getSelectionIndex();
  }

  /**
   * Looks for the row with the lowest index in selection and returns its row index.
   */
  public int getFirstSelectionIndex() {
    // Returns -1 with no selection; the minimum is taken because Table.getSelectionIndices gives
    // its indices in no specified order.
    int result = -1;

    for (final int index : table.getSelectionIndices()) {
      if (result < 0) {
        result = index;
      } else {
        result = Math.min(result, index);
      }
    }

    return result;
  }

  public @Nullable Object getSingleSelection() {
    // Null when no row or more than one row is selected.
    if (table.getSelectionCount() != 1) {
      return null;
    }

    return rows.get(table.getSelectionIndex());
  }

  public List getSelection() {
    // Maps each selected item index into rows, so items and rows must be in step; the result is a
    // read-only snapshot in the order the table gives its indices.
    final List result = new ArrayList(table.getSelectionCount());
    for (final int index : table.getSelectionIndices()) {
      result.add(rows.get(index));
    }

    return Collections.unmodifiableList(result);
  }

  public void showColumn(final @NotNull ColumnDefinition column) {
    setColumnVisible(column, true);
  }

  public void setColumnVisible(final @NotNull ColumnDefinition columnDef, final boolean visible) {
    columns.setVisible(columnDef, visible);
  }

  public void setColumnVisibleAt(final @NotNull ColumnDefinition columnDef, final boolean visible, final int position) {
    columns.setVisibleAt(columnDef, visible, position);
  }

  /**
   * This property answers a simple question: should the columns adjust their widths according to content
   * <i>automatically upon each refresh</i>?
   */
  public void setAutoSizeColumns(final boolean autoSizeColumns) {
    // Has to be called before createTable, as the assertion demands.
    Assertions.check(table == null);
    this.autoSizeColumns = autoSizeColumns;
  }

  public void setSingleSelect() {
    Assertions.check(table == null);
    singleSelect = true;
  }

  public void setSingleColumnResize() {
    // On other platforms a SingleColumnResizeAction is bound to a double-click and Enter through
    // addDefaultAction, which needs the table built; on macOS the call only logs.
    if (UiPlatform.isMacOS()) {
      logger.warn("Ignoring single-column-resize on macOS!");
      return;
    }

    addDefaultAction(new SingleColumnResizeAction());
  }

  public void setColumnLayoutHandler(final @NotNull ColumnLayoutHandler columnLayoutHandler) {
    Assertions.check(table == null);
    this.columnLayoutHandler = columnLayoutHandler;
  }

  /**
   * The other columns are packed; the column at {@code index} takes {@code weight} percent of the
   * width they leave free, each time the table is resized.
   */
  public void setColumnWeight(final int index, final int weight) {
    // The weighted column is packed once with the others when the handler is installed; afterwards
    // only its width changes on resize, and its own width is not counted as used.
    setColumnLayoutHandler((swtTable, columnModel) -> {
      for (final TableColumn column : swtTable.getColumns()) {
        column.pack();
      }
      swtTable.addListener(SWT.Resize, event -> {
        final TableColumn[] tableColumns = swtTable.getColumns();
        if (index >= tableColumns.length) {
          return;
        }
        int used = 0;
        for (int i = 0; i < tableColumns.length; i++) {
          if (i != index) {
            used += tableColumns[i].getWidth();
          }
        }
        // Example: client width 600, other columns 100 and 150 wide, weight 50: free is 350 and
        // the column becomes 175 wide. When the other columns already fill the width, the column
        // keeps its width; an index past the last column is ignored.
        final int free = swtTable.getClientArea().width - used;
        if (free > 0) {
          tableColumns[index].setWidth(free * weight / 100);
        }
      });
    });
  }

  public void setHeaderVisible(final boolean visible) {
    Assertions.check(table == null);
    this.headerVisible = visible;
  }

  public void setColumnsMoveable(final boolean columnsMoveable) {
    Assertions.check(table == null);
    this.columnsMoveable = columnsMoveable;
  }

  public void setColumnsResizable(final boolean columnsResizable) {
    Assertions.check(table == null);
    this.columnsResizable = columnsResizable;
  }

  public boolean isEnabled() {
    return table.isEnabled();
  }

  public void setEnabled(final boolean enabled) {
    // Enabled listeners run only on an actual change of state.
    if (table.isEnabled() == enabled) {
      return;
    }

    table.setEnabled(enabled);
    for (final Runnable listener : enabledListeners) {
      listener.run();
    }
  }

  public void setCustomComparator(final @Nullable Comparator comparator) {
    customComparator = comparator;
  }

  public @Nullable RowTooltipProvider getTooltipProvider() {
    return tooltipProvider;
  }

  public void setTooltipProvider(final @Nullable RowTooltipProvider tooltipProvider) {
    this.tooltipProvider = tooltipProvider;
  }

  /**
   * May run only once; the style is assembled from the options set so far, which is why those
   * setters assert the table is still null.
   */
  public void createTable() {
    Assertions.check(table == null);

    int style = SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
    // The border is left out only when the parent carries Boolean.FALSE under that data key; any
    // other value, or none, keeps it.
    if (parent.getData("miratra.border") != Boolean.FALSE) {
      style |= SWT.BORDER;
    }

    // Always virtual: items get their content lazily through SetData, which onSetData answers from
    // rows.
    style |= SWT.VIRTUAL;
    style |= singleSelect ? SWT.SINGLE : SWT.MULTI;
    // Check boxes are added only when a selection adapter was set before creation; onCheck and
    // onSetData keep them in step with the adapter.
    if (selectionAdapter != null) {
      style |= SWT.CHECK;
    }

    table = new Table(parent, style);
    if (UiPlatform.isMacOS()) {
      enableAlternatingRows(table);
      table.setFont(parent.getDisplay().getSystemFont());
    }

    table.setHeaderVisible(headerVisible);

    // A controller given earlier is kept; otherwise one is made for the hand cursor that the
    // hyperlink hover shows.
    if (cursorController == null) {
      cursorController = BusyCursors.createCursorController(SWT.CURSOR_HAND, table);
    }

    final TableItemListener listenerX = new TableItemListener(this);
    table.addListener(SWT.MeasureItem, listenerX);
    table.addListener(SWT.SetData, listenerX);
    table.addListener(SWT.PaintItem, listenerX);
    table.addListener(SWT.EraseItem, listenerX);
    table.addListener(SWT.Selection, listenerX);

    if (sortable) {
      columnSizer = new TableSorter(table, this::resortRows);
      // The custom comparator decides first; ties fall back to the order of the header sorter's
      // columns.
      rowComparator = (l, r) -> {
        if (customComparator != null) {
          final int result = customComparator.compare(l, r);
          if (result != 0) {
            return result;
          }
        }
        return columnSizer.compare(l, r);
      };
    }

    boolean first = true;
    // Creates an SWT column for each visible definition in model order; the first one must be
    // left-aligned, so the first visible definition must not be right-aligned.
    for (final ColumnDefinition column : columns.getAll()) {
      if (!columns.getState(column).isVisible()) {
        continue;
      }

      final TableColumn tableColumn = createColumn(column);
      if (first) {
        Assertions.check(tableColumn.getAlignment() == SWT.LEFT);
        first = false;
      }
    }

    installHoverIfNeeded();
    // With a layout handler the handler sizes the columns and no column menu is made, so
    // rebuildColumnMenu returns early; otherwise the columns are packed and an empty pop-up menu
    // is created for the header.
    if (columnLayoutHandler != null) {
      columnLayoutHandler.install(table, columns);
    } else {
      packColumnsIfNeeded();
      columnMenu = new Menu(table.getShell(), SWT.POP_UP);
    }

    installHeaderListeners();

    attachAction(new SelectAllAction(this), KeystrokeBinding.of(SWT.MOD1, 'A'));

    if (copySelectionWithCtrlC) {
      attachAction(new CopySelectionAction(this), KeystrokeBinding.of(SWT.MOD1, 'C'));
    }

    // Installed last, once the table exists, because the key listener is added to the widget.
    if (typeFilterEnabled) {
      installTypeFilter();
    }
  }

  /**
   * Lets the user filter the rows by typing into the table: a typed character extends the filter
   * text, Backspace shortens it and Escape clears it. Must be called before the table is created.
   */
  public void enableFilter() {
    Assertions.check(table == null);
    typeFilterEnabled = true;
  }

  /**
   * The rows the filter text keeps are those the provider accepts; an enabled provider replaces
   * the matching against the visible columns' texts.
   */
  public void setFilterProvider(final @NotNull TextFilter provider) {
    // Rows are refiltered at once only while a filter text is active; otherwise the provider takes
    // effect with the next filter text.
    this.filterProvider = provider;
    if (filterText != null && !filterText.isEmpty()) {
      applyRows(unfilteredRows, true, true);
    }
  }

  /**
   * Keeps the column state under the key, as setStateKey; without a key the state is not kept.
   */
  public void setState(final @Nullable String key) {
    if (key != null) {
      setStateKey(key);
    }
  }

  private void installTypeFilter() {
    // Escape and Backspace act only when there is filter text, so they keep their usual meaning
    // otherwise; a printable character typed without MOD1 or Alt extends the text. Each change
    // refilters through setFilterText, and doit false stops the key from further handling.
    // Example: text "ab" and Backspace gives "a".
    table.addListener(SWT.KeyDown, event -> {
      final String current = filterText != null ? filterText : "";
      if (event.keyCode == SWT.ESC && !current.isEmpty()) {
        setFilterText(null);
        event.doit = false;
      } else if (event.keyCode == SWT.BS && !current.isEmpty()) {
        setFilterText(current.substring(0, current.length() - 1));
        event.doit = false;
      } else if (event.character >= ' ' && (event.stateMask & (SWT.MOD1 | SWT.ALT)) == 0) {
        setFilterText(current + event.character);
        event.doit = false;
      }
    });
  }

  void notifyDataChanged() {
    for (final Runnable listener : dataChangedListeners) {
      listener.run();
    }
  }

  public void setPreferredSize(final @NotNull Point preferredSize) {
    // Creates the table, so it must be the first creating call and come after all pre-creation
    // settings; a later build then does nothing, while a second createTable fails its assertion.
    createTable();
    Layouts.setSizeHint(table, preferredSize);
  }

  public void setPreferredSizeByRows(final int rows, final int columns) {
    createTable();

    // 10 rows and 400 columns give a width of 40 character widths (given in tenths of a pixel, as
    // the widths of FieldFactory) and a height of the header plus 10 item heights.
    // An empty table answers a larger item height than its rows take (GTK): a throwaway table with one row tells it.
    final Shell probeShell = new Shell(table.getDisplay());
    // The probe drops VIRTUAL, so its one item exists right away and reports a real row height.
    final Table probe = new Table(probeShell, table.getStyle() & ~SWT.VIRTUAL);
    probe.setFont(table.getFont());
    new TableItem(probe, SWT.NONE);
    // A table that already has items reports its own item height; only an empty one uses the
    // probe's.
    final int itemHeight = table.getItemCount() > 0 ? table.getItemHeight() : probe.getItemHeight();
    probeShell.dispose();
    // Example: char width 8 and columns 400 give a width hint of 320; header 25, item height 20
    // and 10 rows give a height hint of 225, which computeSize turns into a size with the table's
    // trim.
    final Point preferredSize = table.computeSize(Composites.getCharWidth(table) * columns / 10, table.getHeaderHeight() + itemHeight * rows);
    Layouts.setMinimumSize(table, preferredSize);
  }

  // enter
  public void addDefaultAction(final @NotNull ActionBase action) {
    // Binds the action both to a primary-button double-click and to Enter with no modifiers.
    addKeyAction(action);
    attachAction(action, KeystrokeBinding.of(SWT.NONE, SWT.CR));
  }

  /** Enter or a double-click on a row presses the dialog button, if it is enabled. */
  public void setDefaultButton(final @NotNull ButtonAction button) {
    // DefaultSelection is what SWT sends for Enter or a double-click on an item.
    table.addListener(SWT.DefaultSelection, event -> button.invoke());
  }

  public void addKeyAction(final @NotNull ActionBase action) {
    // Runs the action on a double-click with the primary button; no key is bound here.
    table.addListener(SWT.MouseDoubleClick, event -> {
      if (Composites.isPrimaryButton(event)) {
        action.execute();
      }
    });
  }

  /** The space key toggles the selection of all selected rows through the handler. */
  public void addHandler(final @NotNull SelectionToggleHandler handler) {
    table.addListener(SWT.KeyDown, event -> {
      // Only a space without any modifier counts; doit false keeps the table from handling the
      // space itself.
      if (event.character == ' ' && event.stateMask == 0) {
        event.doit = false;
        handler.toggle();
      }
    });
  }

  public void markScrollPending() {
    topRowPending = true;
  }

  public void selectFirstIfNone() {
    if (getSelectionCount() == 0) {
      selectFirst();
    }
  }

  /**
   * Selects through selectItems, which notifies selection listeners but, unlike setSelectedItems,
   * does not move the GTK focus row.
   */
  public void selectFirst() {
    final List all = getRows();
    if (all.isEmpty()) {
      return;
    }

    selectItems(singleton(all.get(0)));
  }

  public void addSelectionListener(final @NotNull Runnable listener) {
    selectionListeners.add(listener);
  }

  public void addDataChangedListener(final @NotNull Runnable listener) {
    dataChangedListeners.add(listener);
  }

  public void addActivateListener(final @NotNull Runnable listener) {
    table.addListener(SWT.FocusIn, event -> listener.run());
  }

  /**
   * @param index the origin row index, or a negative value to clear the selection
   * @see org.eclipse.swt.widgets.Table#setSelection(int)
   */
  public void selectRow(final int index) {
    // A negative index clears the selection; applySelection returns early when nothing was
    // selected anyway.
    if (index < 0) {
      setSelectedItems(Collections.emptySet());
      return;
    }

    selectObject(getRows().get(index));
  }

  public void selectObject(final @Nullable Object origin) {
    // A null object clears the selection.
    selectItems(origin != null ? singleton(origin) : Collections.emptyList());
  }

  public void selectItems(final @NotNull Collection origins) {
    // Rows not shown are skipped by getIndices; Table.setSelection replaces the selection and
    // scrolls it into view whatever scrollToSelectionOption says.
    setSelectionIndices(getIndices(origins));
  }

  public void setSelectedItems(final @NotNull Collection origins) {
    // Goes through applySelection, which honors scrollToSelectionOption and updates the GTK focus
    // row.
    applySelection(origins);
  }

  public void selectAndReveal(final @NotNull Object item) {
    final List selectedItems = getSelection();
    // An already selected item is only scrolled to; otherwise it becomes the only selection and
    // the focus row follows it.
    if (selectedItems.contains(item)) {
      revealItem(item);
    } else {
      selectItems(singleton(item));
      updateFocusIndex();
    }
  }

  public void setRowActionHandler(final @Nullable MenuSource rowActionHandler) {
    this.rowActionHandler = rowActionHandler;
  }

  /**
   * Gives each row a check box whose state the adapter keeps; must be called before the table is
   * created.
   */
  public void addSelectionAdapter(final @NotNull SelectionAdapterBase adapter) {
    Assertions.check(table == null);
    this.selectionAdapter = adapter;
  }

  /** Check boxes as with {@link #addSelectionAdapter}, whose state the model keeps. */
  public void setSelectionModel(final @NotNull SelectionModel model) {
    addSelectionAdapter(new SelectionAdapterBase() {
      @Override
      protected boolean isItemSelected(Object item) {
        return model.isSelected(item);
      }

      @Override
      protected void setItemSelected(Object item, boolean selected) {
        model.setSelected(item, selected);
      }
    });
  }

  /** The row menu is filled by the decorator. */
  public void setMenuDecorator(final @NotNull DecoratorBase decorator) {
    setRowActionHandler(new MenuSource() {
      @Override
      public void populate(@NotNull Menu menu, @Nullable Point location) {
        decorator.decorate(new ActionMenuBuilder(false, menu));
      }

      @Override
      public void menuDisposed(@NotNull Menu menu) {
      }
    });
  }

  /** A row's check box was toggled: the adapter takes the new state, then selection listeners run. */
  void onCheck(final Event event) {
    // Ignored without an adapter or when the event carries no item.
    if (selectionAdapter == null || !(event.item instanceof TableItem)) {
      return;
    }

    final TableItem item = (TableItem) event.item;
    selectionAdapter.setItemSelected(getRowObject(item), item.getChecked());
    // Selection listeners run unless updates are suspended.
    notifySelectionChanged();
  }

  public void setColumnFunction(final @NotNull Function provider) {
    applyColumnFunction(provider, true);
  }

  public void selectItemsAndReveal(final @NotNull Collection rows) {
    // Passes a null selection to setSelection, so the given rows are only refilled and the refresh
    // and data-changed listeners run; the selection stays as it is.
    setSelection(rows, null);
  }

  public void setSelection(final @NotNull Collection rows, final @Nullable Collection selectedRows) {
    // Every given row must be shown; clearing their items makes SetData fill them again from their
    // objects, so changes made to those objects in place become visible.
    Assertions.check(this.rows.containsAll(rows));
    Assertions.check((selectedRows == null) || this.rows.containsAll(selectedRows));
    table.clear(getIndices(rows));

    if (selectedRows != null) {
      setSelectedItems(selectedRows);
    }

    if (autoSizeColumns) {
      packColumnsIfNeeded();
    }

    notifyRefresh();
    notifyDataChanged();
  }

  public void addEnabledListener(final @NotNull Runnable listener) {
    enabledListeners.add(listener);
  }

  public void attachRowMenu(final @NotNull ActionBase rowMenu) {
    // The menu and the key bindings are bound to the table widget, so both need the table built.
    ActionBinder.bindMenu(rowMenu, table);
  }

  public void attachAction(final @NotNull ActionBase action, final @NotNull KeystrokeBinding key) {
    ActionBinder.bindKey(action, key, table);
  }

  public void focus() {
    table.setFocus();
  }

  public void revealFirst(final @NotNull Collection origins) {
    // Reveals only the first object in the collection's iteration order.
    if (origins.size() > 0) {
      final Object firstOrigin = origins.iterator().next();
      revealItem(firstOrigin);
    }
  }

  public Object getRow(final int index) {
    return getRows().get(index);
  }

  public void redraw() {
    if (selectionAdapter != null) {
      // Check boxes are not painted: the rows are filled again to show the adapter's state.
      table.clearAll();
    }
    table.redraw();
  }

  public void addRefreshListener(final Runnable listener) {
    refreshListeners.add(listener);
  }

  public void removeRefreshListener(final Runnable listener) {
    refreshListeners.remove(listener);
  }

  public void attachHeaderAction(final @NotNull Options tableState) {
    // The state is restored now, and the current state is written back into the same Options
    // object when the widget is disposed.
    setColumnState(tableState);
    table.addListener(SWT.Dispose, event -> saveColumnState(tableState));
  }

  public void setColumnState(final @NotNull Options tableState) {
    // rebuildColumns dereferences the table, so the table must exist before the state is set.
    columns.load(tableState);
    rebuildColumns();

    // the column sizer only exists once a sortable table was created
    if (columnSizer != null) {
      restoreColumnWidths(tableState.getSortColumns());
    }
  }

  public void saveColumnState(final @NotNull Options options) {
    // Non-sortable tables store null for the sort columns; the names are stored visible first,
    // then hidden, with the visible list passed on its own too.
    final List widths;
    if (sortable) {
      widths = getColumnWidths();
    } else {
      widths = null;
    }

    final List visibleColumns = columnMenuModel.getVisibleNames();
    final List hiddenColumns = columnMenuModel.getHiddenNames();
    options.store(CollectionUtils.concat(visibleColumns, hiddenColumns), visibleColumns, widths, getColumnOrder());
  }

  public List getColumnOrder() {
    return columns.getOrder();
  }

  public List getColumns() {
    return new ArrayList<>(columns.getAll());
  }

  public List getOrderedColumns() {
    // getColumnOrder gives creation indexes in display order, so the result follows what the user
    // sees after moving columns.
    final int[] order = table.getColumnOrder();
    final List result = new ArrayList(order.length);
    for (final int o : order) {
      result.add(getColumnDef(table.getColumn(o)));
    }

    return Collections.unmodifiableList(result);
  }

  public void setColumnDefs(final @NotNull List columns) {
    this.columns.setColumns(columns);
    rebuildColumns();
  }

  public List getColumnWidths() {
    // Returns one Column for each sort column of the header sorter, built from its header text and
    // sort order; the table must be sortable and already created.
    Assertions.check(sortable);

    final List result = new ArrayList();
    for (final TableColumn column : columnSizer.getSortColumns()) {
      result.add(new Column(column.getText(), columnSizer.getSortOrder(column)));
    }

    return result;
  }

  public void restoreColumnWidths(final List columnWidths) {
    // An empty list only sorts again by the sorter's current columns; otherwise unknown column ids
    // are skipped.
    if (columnWidths.isEmpty()) {
      columnSizer.sort();
    } else {
      applyColumnWidths(columnWidths, true);
    }
  }

  public void setColumnWidths(final @NotNull Column... columnWidths) {
    // Unlike restoreColumnWidths, an unknown id throws WrappedException; the columns are packed
    // afterwards.
    applyColumnWidths(Arrays.asList(columnWidths), false);
    packColumnsIfNeeded();
  }

  /**
   * @see Table#selectAll()
   */
  public void selectAll() {
    // Nothing happens when every item is already selected; the Selection event is sent by hand
    // because programmatic selection in SWT sends none.
    if (table.getSelectionCount() == table.getItemCount()) {
      return;
    }

    table.selectAll();
    table.notifyListeners(SWT.Selection, null);
  }

  public void setHyperlinkHandler(final @NotNull ContextRegistry hyperlinkHandler) {
    // May be set only once.
    Assertions.check(this.hyperlinkHandler == null);
    this.hyperlinkHandler = hyperlinkHandler;
  }

  /**
   * While this counter is non-zero, no selection listeners will be notified.
   */
  public void suspendUpdates() {
    // Only selection listeners are silenced; refresh and data-changed listeners still run.
    Assertions.check(updateDepth < Integer.MAX_VALUE);
    updateDepth++;
  }

  /**
   * Resumes updates suspended by {@link #suspendUpdates()}.
   */
  public void resumeUpdates() {
    Assertions.check(updateDepth > 0);
    updateDepth--;
  }

  public void notifySelection() {
    // Sends an SWT Selection event to the widget's listeners, which differs from
    // notifySelectionChanged, which runs selectionListeners directly.
    table.notifyListeners(SWT.Selection, null);
  }

  public void applyTheme(final @Nullable String type) {
    ThemeManager.applyType(type, table);
  }

  public void addDragSource(final int ops, final Transfer[] transfers, final DragSourceAdapter listener) {
    final DragSource dragSource = new DragSource(table, ops);
    dragSource.setTransfer(transfers);
    dragSource.addDragListener(listener);
  }

  /**
   * Returns the row object and the cell bounds at the given point in the given column,
   * or {@code null} if there is no such cell.
   *
   * @param p the SWT coordinates
   * @param property the column index
   */
  public @Nullable ControlPair getCellAt(final @NotNull Point p, final int property) {
    // Null when no item is under the point or the point lies outside the cell of the given column;
    // the column index is a creation index and must be in range, as asserted.
    final TableItem cell = table.getItem(p);
    if (cell == null) {
      return null;
    }

    final int column = property;
    Assertions.check(MathUtil.isInRange(0, column, table.getColumnCount() - 1));

    final Rectangle bounds = cell.getBounds(column);
    if (!bounds.contains(p)) {
      return null;
    }

    final int index = table.indexOf(cell);
    return new ControlPair(rows.get(index), bounds);
  }

  public void sizeToQuarterWidth() {
    // Example: a display 1920 pixels wide gives a maximum popup width of 480.
    showCellPopup(((int) (table.getDisplay().getBounds().width * 0.25d)));
  }

  public void showCellPopup(final @Nullable Integer maxWidth) {
    // The content is worked out anew for each location: the column definition under the pointer
    // fills it from the row object and the x coordinate, and with no cell there the content is
    // cleared.
    final CellTooltip popup = new CellTooltip(table, maxWidth);
    popup.setDelay(10000);
    // Offsets the popup by one row height below the pointer location.
    popup.setVerticalOffset(table.getItemHeight());
    popup.setContentProvider((TooltipContentProvider) location -> {
      final Quadruple column = getCellValueAt(location);

      if (column == null) {
        popup.setContent((TooltipContent) null);
        return;
      }

      final ColumnDefinition uzColumn = (ColumnDefinition) column.b;
      final TooltipContent taskSequence = new TooltipContent();
      uzColumn.fillTooltip(column.a, (Integer) column.c, taskSequence);

      popup.setContent(taskSequence);
    });
  }

  public @Nullable Quadruple getCellValueAt(final Point location) {
    final TableItem cell = table.getItem(location);
    if (cell == null) {
      return null;
    }

    // The column index is found from cell bounds, so it is a creation index and matches getColumn.
    final int index = getColumnIndexAt(cell, location);
    if (index < 0) {
      return null;
    }

    final TableColumn column = table.getColumn(index);
    final Object origin = getRowObject(cell);
    final ColumnDefinition uzColumn = getColumnDef(column);
    // Holds row object, column definition, x and the y relative to the row's top; example: y 130
    // in a row starting at 120 gives 10.
    return new Quadruple(origin, uzColumn, location.x, location.y - cell.getBounds().y);
  }

  /**
   * Calls may be nested: redraw is only switched off when the outermost suspension
   * begins and switched on again when it ends.
   */
  public void setRedrawEnabled(final boolean enabled) {
    // Example: disable, disable, enable, enable switches redraw off at the first call and on again
    // only at the last; enabling without a matching disable fails the assertion.
    if (enabled) {
      Assertions.check(redrawSuspendCount > 0);
      redrawSuspendCount--;
      if (redrawSuspendCount > 0) {
        return;
      }
    } else {
      redrawSuspendCount++;
      if (redrawSuspendCount > 1) {
        return;
      }
    }

    table.setRedraw(enabled);
  }

  /**
   * @return the row object stored as data of {@code item}
   */
  public @NotNull Object getRowObject(final TableItem item) {
    // The data is set by onSetData when the item is filled.
    return item.getData();
  }

  /**
   * @param localizeHeaders {@code true} if the columns shall be localized before
   *                        being reflected to the table.
   */
  public void setLocalizeHeaders(final boolean localizeHeaders) {
    this.localizeHeaders = localizeHeaders;
  }

  public void setEmptyText(final Supplier supplier) {
    // Draws the supplier's text centered below the header while the table has no items; an empty
    // string draws nothing. Example: client area 400 by 300 with a 25 pixel header and text 100 by
    // 15 gives x 150 and y 25 + 130 = 155. The supplier is asked on every paint of an empty table.
    table.addListener(SWT.Paint, event -> {
      if (getRowCount() != 0) {
        return;
      }
      final String emptyText = (String) supplier.get();

      if (emptyText.length() == 0) {
        return;
      }

      final Color color = ThemeManager.getColor("table.auxiliary.foregroundLight", event.display);
      event.gc.setForeground(color);

      final Rectangle clientArea = table.getClientArea();
      if (table.getHeaderVisible()) {
        final int headerHeight = table.getHeaderHeight();
        clientArea.y += headerHeight;
        clientArea.height -= headerHeight;
      }

      final int flags = SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER;
      final Point emptyTextSize = event.gc.textExtent(emptyText, flags);
      event.gc.drawText(
          emptyText,
          Math.max((clientArea.width - emptyTextSize.x) / 2, 0) + clientArea.x,
          Math.max((clientArea.height - emptyTextSize.y) / 2, 0) + clientArea.y,
          flags
      );
    });
  }

  /**
   * Adds the column, shown or hidden, with its initial width in pixels; the width counts until the
   * column is packed or resized.
   */
  public void addColumn(final @NotNull ColumnDefinition column, final boolean visible, final int width) {
    // The pixel width is stored together with the parent's character width, the same way resize
    // events and packing store widths.
    setColumnVisible(column, visible);
    columns.getState(column).setWidth(width, Composites.getCharWidth(parent));
  }

  /**
   * The columns the rows are sorted by at first. Before the table is built they are kept until
   * {@link #finish()}.
   */
  public void setSortColumns(final @NotNull Column... sortColumns) {
    if (table == null) {
      // Before creation the columns wait for finish; afterwards they are applied at once through
      // setColumnWidths, which also packs.
      pendingSortColumns = sortColumns;
    } else {
      setColumnWidths(sortColumns);
    }
  }

  /**
   * The stored column state: restored now, or at {@link #finish()} when the table is not built
   * yet, and stored again when the table is disposed.
   */
  public void setOptions(final @NotNull Options tableState) {
    // Before creation the state waits for finish; afterwards attachHeaderAction restores it and
    // registers storing on dispose.
    if (table == null) {
      pendingOptions = tableState;
    } else {
      attachHeaderAction(tableState);
    }
  }

  /**
   * Creates the table unless a sizing call created it already.
   */
  public void build() {
    if (table == null) {
      createTable();
    }
  }

  /**
   * Applies the sort columns and the stored column state given before the table was built; the
   * stored state wins over the initial sort columns.
   */
  public void finish() {
    // The pending values are cleared once applied, so a second finish only calls build.
    build();
    if (pendingSortColumns != null) {
      setColumnWidths(pendingSortColumns);
      pendingSortColumns = null;
    }
    if (pendingOptions != null) {
      attachHeaderAction(pendingOptions);
      pendingOptions = null;
    }
  }

  /**
   * Fills all rows again from their objects, sorted, keeping the selection and the scroll position.
   */
  public void refresh() {
    // Starts from the unfiltered rows and forces a refill, so the current filter and sort are
    // applied again.
    applyRows(unfilteredRows, true, true);
  }

  /**
   * Shows only the rows of which a visible column's text contains the filter text, ignoring case;
   * null or an empty text shows all rows.
   */
  public void setFilterText(final @Nullable String filterText) {
    // An unchanged text returns without refiltering; null and an empty string count as different
    // texts but both keep every row.
    if (Objects.equals(this.filterText, filterText)) {
      return;
    }

    this.filterText = filterText;
    applyRows(unfilteredRows, true, true);
  }

  /**
   * Runs the refresh listeners without refilling the rows, e.g. after the selection was set from
   * outside.
   */
  public void notifyRefreshListeners() {
    notifyRefresh();
  }

  /**
   * Keeps the column state under the key: restored from the state last stored under that key
   * and stored again when the table is disposed.
   */
  public void setStateKey(final @NotNull String key) {
    // Goes through setOptions, so before creation the stored state waits for finish.
    setOptions(getStoredState(key));
  }

  /**
   * The column state kept under the key, created empty on first use.
   */
  public static @NotNull Options getStoredState(final @NotNull String key) {
    // The map is shared by all tables and guarded by its own lock; the same Options instance comes
    // back for a key each time, so tables with equal keys share one state object.
    synchronized (statesByKey) {
      return statesByKey.computeIfAbsent(key, k -> new Options());
    }
  }

// -----------------------------------------------------------------------------

  private @NotNull List filterRows(final @NotNull List newRows) {
    // Returns a new mutable list each time, which applyRows sorts in place. Before the table
    // exists every row is kept; an enabled provider decides alone; otherwise a row stays when any
    // displayed column's text contains the filter text, both lower-cased with Locale.ROOT.
    // Example: filter "Log" keeps a row reading "changelog.txt".
    final List result = new ArrayList(newRows.size());
    if (filterText == null || filterText.isEmpty() || table == null) {
      result.addAll(newRows);
      return result;
    }

    final TextFilter provider = filterProvider;
    if (provider != null && provider.isEnabled()) {
      for (final Object row : newRows) {
        if (provider.accepts(row, filterText)) {
          result.add(row);
        }
      }
      return result;
    }

    final String text = filterText.toLowerCase(java.util.Locale.ROOT);
    // Only the columns now displayed are searched, in display order, so hidden columns never
    // match.
    final List<ColumnDefinition> columnDefs = getOrderedColumns();
    for (final Object row : newRows) {
      for (final ColumnDefinition columnDef : columnDefs) {
        final String cellText = columnDef.getCellText(row);
        if (cellText != null && cellText.toLowerCase(java.util.Locale.ROOT).contains(text)) {
          result.add(row);
          break;
        }
      }
    }
    return result;
  }

  private void applyColumnFunction(final @NotNull Function columnFunction, final boolean autoPack) {
    ColumnFunctions.install(this, columnFunction, autoPack);
  }

  private void revealItem(final @NotNull Object item) {
    // The row is found by equals in rows; showItem scrolls its item into view.
    final TableItem tableItem = table.getItem(indexOfItem(item));
    table.showItem(tableItem);
  }

  private void resortRows() {
    // Sorts the shown rows in place without filtering them again, makes the items refill lazily
    // and selects the same objects at their new indexes; applySelection then notifies the
    // selection listeners.
    final List before = getSelection();

    rows.sort(rowComparator);
    table.clearAll();
    if (autoSizeColumns) {
      packColumnsIfNeeded();
    }

    applySelection(before);
  }

  final void copySelection() {
    // Each selected row becomes one line of cells joined by tabs in display order; a blank last
    // cell is left out with its tab. Example: cells "a", "b", " " give "a\tb\n", and cells "a",
    // "", "c" give "a\t\tc\n".
    final List selectedRows = getSelection();
    if (selectedRows.isEmpty()) {
      return;
    }

    final StringBuilder selectedText = new StringBuilder();
    final List<ColumnDefinition> columnDefs = getOrderedColumns();
    for (final Object rowData : selectedRows) {
      int index = 0;
      final int lastIndex = columnDefs.size();

      for (final ColumnDefinition columnDef : columnDefs) {
        final String columnText = columnDef.getCellText(rowData);

        if (!columnText.trim().isEmpty() || index != lastIndex - 1) {
          if (index > 0) {
            selectedText.append('\t');
          }

          selectedText.append(columnText);
        }

        index++;
      }

      selectedText.append('\n');
    }

    Composites.copyToClipboard(selectedText.toString(), table.getDisplay());
  }

  void onMeasureItem(final Event event) {
    // On GTK the HOT bit is cleared before measuring; on platforms other than macOS a
    // FillColumnDefinition cell is measured to the full width.
    if (UiPlatform.isGtk()) {
      // GTK: ignore the hot state
      event.detail &= ~SWT.HOT;
    }
    Composites.adjustMeasureItem(event);

    if (!UiPlatform.isMacOS()) {
      if (getColumnDefAt(event.index) instanceof FillColumnDefinition) {
        Composites.extendToFullWidth(event);
      }
    }
  }

  /**
   * Delegate the paint event to the respective column definition.
   */
  void onPaintItem(final Event event) {
    final int columnIndex = event.index;
    final int columnCount = table.getColumnCount();
    // Events for indexes outside the current columns are ignored.
    if (columnIndex >= 0 && columnIndex < columnCount) {
      final Object origin = getRowObject((TableItem) event.item);
      final ColumnDefinition column = getColumnDefAt(columnIndex);

      column.paint(event, origin);
    }
  }

  void onEraseItem(final Event event) {
    // Every cell is widened to full width before its column definition erases it.
    Composites.extendToFullWidth(event);
    final Object origin = getRowObject((TableItem) event.item);
    getColumnDefAt(event.index).erase(event, origin);
  }

  /**
   * Delegate the set-data event to the respective column definition.
   */
  void onSetData(final Event event) {
    // event.index is the item row; items outside rows stay empty. Each item keeps its row object
    // as data, takes its check state from the adapter, has each cell filled by its column
    // definition at the column's creation index, and then its bounds are redrawn. rows must not
    // contain null, as the assertion demands.
    final int row = event.index;
    if (row >= 0 && row < rows.size()) {
      final TableItem tableItem = (TableItem) event.item;
      final Object origin = Assertions.notNull(rows.get(row));
      tableItem.setData(origin);
      if (selectionAdapter != null) {
        tableItem.setChecked(selectionAdapter.isItemSelected(origin));
      }
      for (final TableColumn column : table.getColumns()) {
        final int columnIndex = table.indexOf(column);
        getColumnDef(column).fill(tableItem, columnIndex, origin);
      }

      final Rectangle bounds = tableItem.getBounds();
      table.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
    }
  }

  /**
   * The index is a creation index, not a display position.
   */
  private ColumnDefinition getColumnDefAt(final int index) {
    return getColumnDef(table.getColumn(index));
  }

  /**
   * Brings the SWT columns in line with the model's visible list: columns no longer visible are
   * removed from the sorter and disposed, missing ones are created at the end, and setColumnOrder
   * puts them in model order. Example: shown [A,B,C] and visible [C,D,A]: B is disposed, A is 0
   * and C is 1, D is created as 2, and the order becomes [1,2,0].
   */
  private void rebuildColumns() {
    setRedrawEnabled(false);
    try {
      final List<ColumnDefinition> newColumnDefs = columns.getVisible();

      final List<TableColumn> existingColumns  = new ArrayList<>();
      for (final TableColumn column : table.getColumns()) {
        if (!newColumnDefs.contains(getColumnDef(column))) {
          existingColumns.add(column);
        }
      }

      if (columnSizer != null) {
        columnSizer.removeColumns(existingColumns);
      }
      for (final TableColumn column : existingColumns) {
        column.dispose();
      }

      final Map<ColumnDefinition, Integer> columnDefToIndex = new HashMap<>();
      final TableColumn[] tableColumns = table.getColumns();
      for (final TableColumn column : tableColumns) {
        // Counting with the map's size works because getColumns returns the columns in creation
        // order, which are their indexes.
        columnDefToIndex.put(getColumnDef(column), columnDefToIndex.size());
      }

      boolean newColumns = false;
      for (final ColumnDefinition column : newColumnDefs) {
        if (columnDefToIndex.containsKey(column)) {
          continue;
        }

        createColumn(column);
        newColumns = true;
        columnDefToIndex.put(column, columnDefToIndex.size());
      }

      final int[] orderedIndexes = new int[newColumnDefs.size()];
      int index = 0;
      for (final ColumnDefinition column : newColumnDefs) {
        final int columnIndex = columnDefToIndex.get(column);
        orderedIndexes[index] = columnIndex;
        index++;
      }
      table.setColumnOrder(orderedIndexes);

      installHoverIfNeeded();
      // Only new columns need the items refilled; removed columns need nothing more.
      if (newColumns) {
        // refill the items for the new columns
        table.clearAll();
      }

      sizeColumns();
    } finally {
      setRedrawEnabled(true);
    }
    if (afterColumnChange != null) {
      afterColumnChange.run();
    }
  }

  /**
   * Replaces the sorter's columns with those listed, matched by definition name and then to the
   * SWT column; a known definition whose column is not shown is skipped. The rows are sorted again
   * at the end.
   */
  private void applyColumnWidths(final @NotNull List<Column> columnWidths, final boolean skipUnknownColumns) {
    Assertions.notNull(columnSizer);

    final Map map = getColumnMap();

    columnSizer.clear();
    for (final Column columnWidth : columnWidths) {
      final ColumnDefinition column = findColumnDefById(columnWidth.getId());
      if (column == null) {
        if (skipUnknownColumns) {
          continue;
        }
        throw new WrappedException("unknown column ID " + columnWidth.getId());
      }
      final TableColumn tableColumn = (TableColumn) map.get(column);
      if (tableColumn == null) {
        continue;
      }
      columnSizer.addSortColumn(tableColumn, columnWidth.getOrder());
    }

    columnSizer.sort();
  }

  private void setSelectionIndices(final @NotNull int[] indices) {
    // Selection listeners run unless updates are suspended; the GTK focus row is not moved here.
    table.setSelection(indices);
    notifySelectionChanged();
  }

  private void applySelection(final Collection origins) {
    // Returns without work when both the request and the current selection are empty, so listeners
    // don't run for nothing; rows not shown are dropped from the request.
    if (origins.isEmpty() && table.getSelectionCount() == 0) {
      return;
    }

    final int[] indices = getIndices(origins);
    if (scrollToSelectionOption.getValue()) {
      table.setSelection(indices);
    } else {
      table.deselectAll();
      table.select(indices);
    }

    updateFocusIndex();
    notifySelectionChanged();
  }

  private void updateFocusIndex() {
    // Moves the GTK keyboard focus row to the selection index; a failed call is logged and the
    // method is switched off for all tables.
    if (setFocusIndexMethod == null) {
      return;
    }

    final int index = table.getSelectionIndex();
    if (index < 0) {
      return;
    }

    try {
      setFocusIndexMethod.invoke(table, index);
    } catch (final IllegalAccessException | InvocationTargetException e) {
      logger.warn(e.getMessage(), e);
      setFocusIndexMethod = null;
    }
  }

  private @NotNull ColumnDefinition getColumnDef(final @NotNull TableColumn column) {
    // The definition is stored on each column by createColumn; a column without it fails the
    // assertion.
    return Assertions.notNull(((ColumnDefinition) column.getData("miratra.columnDefinition")));
  }

  private Map getColumnMap() {
    final Map columnMap = new HashMap();
    for (final TableColumn tableColumn : table.getColumns()) {
      final ColumnDefinition column = getColumnDef(tableColumn);
      columnMap.put(column, tableColumn);
    }

    return columnMap;
  }

  /**
   * Matches by name among every definition, hidden ones too; the first match wins.
   */
  private @Nullable ColumnDefinition findColumnDefById(final @NotNull String columnId) {
    for (final ColumnDefinition column : columns.getAll()) {
      if (columnId.equals(column.getName())) {
        return column;
      }
    }

    return null;
  }

  private void notifyRefresh() {
    for (final Runnable listener : refreshListeners) {
      listener.run();
    }
  }

  /**
   * getColumnDef reads the definition back from the "miratra.columnDefinition" data key, so every
   * TableColumn must be created here.
   */
  private @NotNull TableColumn createColumn(final @NotNull ColumnDefinition column) {
    // Sets the header text (localized or raw), movability, resizability and the definition data,
    // then attaches the definition. Resizes store the new width once columnWidthsReady is set, and
    // disposal detaches the definition; a default sort, if any, is added to the sorter.
    final int style;
    if (column.isRightAligned()) {
      style = SWT.RIGHT;
    } else {
      style = SWT.LEFT;
    }
    final TableColumn tableColumn = new TableColumn(table, style);
    final String columnName = column.getName();

    if (localizeHeaders) {
      tableColumn.setText(Localization.getText(columnName, TextType.tableColumn, parent.getShell()));
    } else {
      tableColumn.setText(columnName);
    }

    tableColumn.setData("miratra.columnDefinition", column);
    tableColumn.setMoveable(columnsMoveable);
    tableColumn.setResizable(columnsResizable && column.isResizable());
    column.attach(this);

    final Listener columnListener = event -> {
      if (event.type == SWT.Resize) {
        if (columnWidthsReady) {
          columns.getState(column).setWidth(tableColumn.getWidth(), Composites.getCharWidth(table));
        }
      } else if (event.type == SWT.Dispose) {
        column.detach(this);
      }
    };

    // Only resizable columns report resizes into the column state.
    if (tableColumn.getResizable()) {
      tableColumn.addListener(SWT.Resize, columnListener);
    }

    tableColumn.addListener(SWT.Dispose, columnListener);

    if (columnSizer != null) {
      final ColumnSort columnWidth = column.getDefaultSort();
      if (columnWidth != null) {
        columnSizer.addSortColumn(tableColumn, columnWidth);
      }
    }

    return tableColumn;
  }

  private void installHoverIfNeeded() {
    // The hover listener is added once and only when some definition, shown or hidden, is a
    // HyperlinkColumnDefinition.
    if (mouseListener != null) {
      return;
    }

    for (final ColumnDefinition columnDef : columns.getAll()) {
      if (columnDef instanceof HyperlinkColumnDefinition) {
        installHoverListener();
        break;
      }
    }
  }

  private void installHoverListener() {
    if (mouseListener != null) {
      return;
    }

    // Moving over a value shows the hand cursor and leaving the table resets it. A left-button
    // release over a value passes a String to hyperlinkHandler.set, or any other value to
    // hyperlinkClicked when the handler is also a HyperlinkListener. The MenuDetect branch
    // converts display to table coordinates and registers a String value into a menu builder,
    // keeping what disposeIfEmpty returns in hoverMenu.
    mouseListener = event -> {
      if (event.type == SWT.MouseMove) {
        final Object value = getHoverValue(event.x, event.y);
        final boolean hand = value != null;

        cursorController.setHandCursor(hand);
      } else if (event.type == SWT.MouseExit) {
        cursorController.setHandCursor(false);
      } else if (event.type == SWT.MouseUp) {
        if (event.button != 1) {
          return;
        }

        final Object value = getHoverValue(event.x, event.y);
        if (value == null) {
          return;
        }

        if (hyperlinkHandler != null) {
          if (value instanceof String) {
            hyperlinkHandler.set(((String) value), null);
          } else if (hyperlinkHandler instanceof HyperlinkListener hyperclickHandler) {
            hyperclickHandler.hyperlinkClicked(value);
          }
        }
      } else if (event.type == SWT.MenuDetect) {
        final Point xy = table.toControl(event.x, event.y);

        final Object value = getHoverValue(xy.x, xy.y);
        if (hyperlinkHandler == null || !(value instanceof String)) {
          return;
        }

        final ActionMenuBuilder menuBuilder = new ActionMenuBuilder(false, table.getShell());
        hyperlinkHandler.register((String) value, null, menuBuilder, table);
        hoverMenu = menuBuilder.disposeIfEmpty();
      }
    };

    table.addListener(SWT.MouseMove, mouseListener);
    table.addListener(SWT.MouseExit, mouseListener);
    table.addListener(SWT.MouseUp, mouseListener);
  }

  /**
   * The point is passed on relative to the cell; example: a cell starting at x 200 and the pointer
   * at 230 give x 30.
   */
  private @Nullable Object getHoverValue(final int x, final int y) {
    final Point p = new Point(x, y);
    final TableItem item = table.getItem(p);
    if (item == null) {
      return null;
    }

    final TableColumn[] columns = table.getColumns();
    if (columns.length == 0) {
      return null;
    }

    final int columnIndex = getColumnIndexAt(item, p);
    if (columnIndex < 0) {
      return null;
    }

    final ColumnDefinition column = getColumnDef(columns[columnIndex]);
    if (column instanceof HyperlinkColumnDefinition) {
      final HyperlinkColumnDefinition hyper = (HyperlinkColumnDefinition) column;
      final Object origin = getRowObject(item);
      final Rectangle bounds = item.getBounds(columnIndex);
      final Object result = hyper.map(origin, new Point(x - bounds.x, y - bounds.y));
      if (result != null) {
        return result;
      }
    }

    return null;
  }

  /**
   * Returns the creation index of the first column whose cell contains the point, or -1.
   */
  private int getColumnIndexAt(final @NotNull TableItem item, final @NotNull Point location) {
    final int columnCount = table.getColumnCount();
    for (int index = 0; index < columnCount; index++) {
      if (item.getBounds(index).contains(location)) {
        return index;
      }
    }

    return -1;
  }

  private void installHeaderListeners() {
    final TableMenuListener listener = new TableMenuListener(this);
    table.addListener(SWT.Dispose, listener);
    table.addListener(SWT.MenuDetect, listener);
  }

  final void rebuildColumnMenu() {
    // Rebuilt from scratch on each call: one check item per column that is not a
    // FixedColumnDefinition, visible ones checked, then a copy item when rows are selected.
    // Toggling goes through columnMenuModel, and when it returns a definition that column is
    // scrolled into view.
    if (columnMenu == null) {
      return;
    }

    // clean out dynamic content
    final MenuItem[] items = columnMenu.getItems();
    for (final MenuItem item : items) {
      item.dispose();
    }

    final Listener listener = event -> {
      final MenuItem column = (MenuItem) event.widget;
      final ColumnDefinition columnDef = columnMenuModel.toggle(column.getText(), column.getSelection());
      if (columnDef == null) {
        return;
      }

      final TableColumn tableColumn = Assertions.notNull(getColumnFor(columnDef));

      table.showColumn(tableColumn);

      if (afterColumnChange != null) {
        afterColumnChange.run();
      }
    };

    for (final String header : columnMenuModel.getVisibleNames()) {
      addColumnMenuItem(header, true, listener);
    }

    for (final String header : columnMenuModel.getHiddenNames()) {
      addColumnMenuItem(header, false, listener);
    }

    if (getSelectionCount() > 0) {
      new MenuItem(columnMenu, SWT.SEPARATOR);

      final MenuItem selectionCopy = new MenuItem(columnMenu, SWT.PUSH);
      selectionCopy.setText("Copy Selection in Column");
      selectionCopy.addSelectionListener(new CopyColumnSelectionListener(this));
    }
  }

  private void addColumnMenuItem(final String id, final boolean activateColumn, final Listener listener) {
    // The id must name a known definition, as asserted; fixed columns get no menu item and so
    // can't be hidden from it.
    final ColumnDefinition column = Assertions.notNull(findColumnDefById(id));
    if (column instanceof FixedColumnDefinition) {
      return;
    }

    final MenuItem item = new MenuItem(columnMenu, SWT.CHECK);
    item.setText(id);
    item.setSelection(activateColumn);
    item.addListener(SWT.Selection, listener);
  }

  private void packColumnsIfNeeded() {
    // A column layout handler owns the widths, so nothing is packed here.
    if (columnLayoutHandler != null) {
      return;
    }

    final boolean wasReady = columnWidthsReady;
    if (wasReady) {
      // repaint the loaded rows before packing
      redrawRows();
    }

    packColumns();
  }

  private void packColumns() {
    // On Windows the first column gets 5 pixels more than pack gives it; widths enter the column
    // state only once columnWidthsReady is set.
    setRedrawEnabled(false);

    try {
      boolean first = true;
      for (final TableColumn column : table.getColumns()) {
        column.pack();

        int width = column.getWidth();
        if (first && UiPlatform.isWindows()) {
          final int extra = 5;
          width += extra;
          column.setWidth(width);
        }
        if (columnWidthsReady) {
          final ColumnDefinition columnDef = getColumnDef(column);
          columns.getState(columnDef).setWidth(width, Composites.getCharWidth(table));
        }
        first = false;
      }
    } finally {
      setRedrawEnabled(true);
    }
  }

  private void sizeColumns() {
    // repaint the loaded rows before fitting
    redrawRows();
    fitColumns();
  }

  /**
   * A stored width above zero is applied, except for FixedColumnDefinition, which is packed each
   * time; other columns are packed and their width stored. On Windows a FillColumnDefinition keeps
   * at least its old width and, under 5 character widths, gets 50. Example: char width 7, packed
   * 20, old 0: 20 is below 35, so the width becomes 350.
   */
  private void fitColumns() {
    final int charWidth = Composites.getCharWidth(table);

    for (final TableColumn tableColumn : table.getColumns()) {
      final ColumnDefinition column = getColumnDef(tableColumn);

      // last known column width
      final ColumnState width = columns.getState(column);
      final int sizeHint = width.getWidth(charWidth);
      final boolean explicitSize = (sizeHint > 0) && !(column instanceof FixedColumnDefinition);

      if (explicitSize) {
        // use the stored width
        tableColumn.setWidth(sizeHint);
      } else {
        // column size is still unknown or should be refreshed
        final int oldWidth = tableColumn.getWidth();
        tableColumn.pack();
        int newWidth = tableColumn.getWidth();

        if (UiPlatform.isWindows() && column instanceof FillColumnDefinition) {
          final int currentWidth = newWidth;
          newWidth = Math.max(oldWidth, currentWidth);
          if (newWidth < 5 * charWidth) {
            // too narrow: use a default width
            newWidth = 50 * charWidth;
          }
          if (currentWidth != newWidth) {
            tableColumn.setWidth(newWidth);
          }
        }

        if (logger.isDebugEnabled()) {
          logger.debug(column.getName() + " : " + newWidth);
        }

        width.setWidth(newWidth, charWidth);
      }
    }
  }

  private void redrawRows() {
    // Redrawing an item's bounds with all set to true repaints it with its children; with
    // resizable columns only the first minRowCountToLoad items are touched, e.g. 50 of 10000 rows
    // with a cap of 50.
    final List rows = getRows();
    if (rows.isEmpty()) {
      return;
    }
    int rowCount = rows.size();

    if (columnsResizable) {
      rowCount = Math.min(minRowCountToLoad, rowCount);
    }
    for (int index = 0; index < rowCount; index++) {
      final TableItem tableItem = table.getItem(index);
      final Rectangle bounds = tableItem.getBounds();
      table.redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
    }
  }

  /**
   * Compares definitions by identity.
   */
  private @Nullable TableColumn getColumnFor(final @NotNull ColumnDefinition column) {
    for (final TableColumn tableColumn : table.getColumns()) {
      final ColumnDefinition uzColumn = getColumnDef(tableColumn);
      if (uzColumn == column) {
        return tableColumn;
      }
    }

    return null;
  }

  /**
   * Any failure, such as a missing field or class on the running platform, is logged and the table
   * keeps its default background.
   */
  private void enableAlternatingRows(final Table table) {
    // reflectively calls NSTableView.setUsesAlternatingRowBackgroundColors(true)
    try {
      final Class<? extends Table> clazz = table.getClass();

      final Field field = clazz.getField("view");
      field.setAccessible(true);
      final Object view = field.get(table);

      final Class<?> nativeTable = clazz.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSTableView");
      final Method method = nativeTable.getDeclaredMethod("setUsesAlternatingRowBackgroundColors", boolean.class);
      method.invoke(view, true);
    } catch (final Exception e) {
      logger.error("Could not enable alternative row background colors", e);
    }
  }

  final void notifySelectionChanged() {
    // Copying to an array first lets a listener add or remove selection listeners without
    // disturbing the loop.
    if (updateDepth > 0) {
      return;
    }

    final Runnable[] listeners = selectionListeners.toArray(new Runnable[0]);
    for (final Runnable listener : listeners) {
      listener.run();
    }
  }

  /**
   * Rows not found are skipped and the array trimmed: rows [x, missing, y] at positions 4 and 9
   * give [4, 9]. Indexes follow the collection's iteration order, and duplicates give duplicate
   * indexes.
   */
  private int[] getIndices(final Collection rows) {
    final int[] result = new int[rows.size()];
    int index = 0;
    for (final Object row : rows) {
      final int position = indexOfItem(row);
      if (position < 0) {
        continue;
      }

      result[index] = position;
      index++;
    }

    if (index < result.length) {
      // drop the slots of rows that were not found
      final int[] result2 = new int[index];
      System.arraycopy(result, 0, result2, 0, index);
      return result2;
    }

    return result;
  }

  private int indexOfItem(final Object origin) {
    // A linear search by equals, so the first equal row wins and the cost grows with the row
    // count.
    return rows.indexOf(origin);
  }
}
